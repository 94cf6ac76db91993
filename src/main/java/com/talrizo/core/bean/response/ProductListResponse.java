/*
 * Response carrying a list of Product2 objects, stored and returned as given.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.Product2;

import java.util.List;

public class ProductListResponse extends BaseResponse {
    private List<Product2> products;

    public List<Product2> getProducts() {
        return this.products;
    }

    public void setProducts(List<Product2> products) {
        this.products = products;
    }
}
