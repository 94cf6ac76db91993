/*
 * Singleton cache of products fetched from the server, held three ways: by product id, by
 * associated program id, and as a price-ordered list of ids. Each load method sends a query
 * through ApiTask, stores the products from a successful response while holding the instance lock,
 * and then hands the same response to the caller's callback. getSortedProducts rebuilds the price
 * ordering from sortedIds and the id map, so it reflects only the most recent
 * loadProductByProgramId result.
 */
package com.talrizo.core.a.product;

import android.content.Context;

import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.ProductListResponse;
import com.talrizo.core.cache.StartupComponent;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.product.query.ProductListQuery;
import com.talrizo.core.product.query.ProductsByIdsQuery;
import com.talrizo.core.product.query.ProductsByProgramIdsQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProductCache extends StartupComponent {

    /**
     * Single shared instance returned by getInstance; every load method writes into its maps.
     */
    private static final ProductCache INSTANCE = new ProductCache();

    /**
     * 关联课程的产品，课程ID=>产品
     */
    Map<Integer, Product2> programsById = new ConcurrentHashMap<>();
    Map<Integer, Product2> secondaryProducts = new ConcurrentHashMap<>();

    /**
     * Every cached product by its id; both caching paths write here, and getSortedProducts
     * resolves ids through it.
     */
    Map<Long, Product2> productsByKey = new ConcurrentHashMap<>();


    List<Long> pendingIds = new ArrayList<>();
    /**
     * Ids from the last sorted load, highest price first; cleared and refilled on each such load.
     */
    List<Long> sortedIds = new ArrayList<>();

    public static ProductCache getInstance() {
        return INSTANCE;
    }

    boolean loaded = false;

    @Override
    protected boolean isInitialized() {
        return this.loaded;
    }

    @Override
    protected void onInit(Context context) {
        // Only marks the component initialized; nothing is fetched here, so the maps stay empty
        // until a load call succeeds.
        this.loaded = true;
    }

    /**
     * Adds each product to productsByKey, and to programsById when its program id is neither null
     * nor 0; a later product with the same program id replaces the earlier one.
     */
    private void cacheProducts(List<Product2> list) {
        synchronized (this) {
            for (Product2 product : list) {
                productsByKey.put(product.getId(), product);
                if (product.getProgramId() != null && product.getProgramId() != 0) {
                    programsById.put(product.getProgramId(), product);
                }
            }
        }
    }

    private void cacheSortedProducts(List<Product2> list) {
        synchronized (this) {
            // Sorts the response's own list in place by price, descending: prices 30, 50, 10
            // become 50, 30, 10, and equal prices keep their relative order because
            // Collections.sort is stable.
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByPrice((Product2)o1, (Product2)o2);
                }
            public int compareByPrice(Product2 p1, Product2 p2){
                    if(p1.getPrice().doubleValue() > p2.getPrice().doubleValue()) {
                        return -1;
                    } else if(p1.getPrice().doubleValue() < p2.getPrice().doubleValue()){
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            // Clearing first means sortedIds holds only this response's products; unlike
            // cacheProducts, this path does not update programsById.
            sortedIds.clear();
            for (Product2 product : list) {
                productsByKey.put(product.getId(), product);
                sortedIds.add(product.getId());
            }
        }
    }

    public void loadProductsByIds(Context context, Collection<Long> ids, final ApiTask.TypedCallback<ProductListResponse> callback) {
        ApiTask.sendTyped(new ProductsByIdsQuery(context, ids), ProductListResponse.class, new ApiTask.TypedCallback<ProductListResponse>() {

            @Override
            public void onTypedResponse(BaseRequest baseRequest, HttpResponse2 httpResponse2, ProductListResponse productListResponse) {
                // Caching runs before the caller's callback, so the callback can already read the
                // new products from the cache.
                if (BaseResponse.isSuccess(productListResponse)) {
                    cacheProducts(productListResponse.getProducts());
                }

                // The caller is notified on failure too, with the unchanged response, and may pass
                // a null callback.
                if (callback != null)
                    callback.onTypedResponse(baseRequest, httpResponse2, productListResponse);
            }
        });
    }

    public void loadProductsByProgramIds(Context context, Collection<Integer> ids, final ApiTask.TypedCallback<ProductListResponse> callback) {
        ApiTask.sendTyped(new ProductsByProgramIdsQuery(context, ids), ProductListResponse.class, new ApiTask.TypedCallback<ProductListResponse>() {

            @Override
            public void onTypedResponse(BaseRequest baseRequest, HttpResponse2 httpResponse2, ProductListResponse productListResponse) {
                if (BaseResponse.isSuccess(productListResponse)) {
                    cacheProducts(productListResponse.getProducts());
                }

                if (callback != null)
                    callback.onTypedResponse(baseRequest, httpResponse2, productListResponse);
            }
        });
    }

    /**
     * Returns a new list in sortedIds order, skipping ids whose product is no longer in
     * productsByKey.
     */
    public List<Product2> getSortedProducts(){
        List<Product2> products = new ArrayList<>();
        for(Long id : sortedIds){
            Product2 temp = productsByKey.get(id);
            if(temp != null)
                products.add(temp);
        }
        return products;
    }

    public void loadProductByProgramId(Context context, long programId, final ApiTask.TypedCallback<ProductListResponse> callback) {
        ApiTask.sendTyped(new ProductListQuery(context, programId), ProductListResponse.class, new ApiTask.TypedCallback<ProductListResponse>() {

            @Override
            public void onTypedResponse(BaseRequest baseRequest, HttpResponse2 httpResponse2, ProductListResponse productListResponse) {
                if (BaseResponse.isSuccess(productListResponse)) {
                    // This is the only load that replaces the price ordering.
                    cacheSortedProducts(productListResponse.getProducts());
                }

                if (callback != null)
                    callback.onTypedResponse(baseRequest, httpResponse2, productListResponse);
            }
        });
    }
}
