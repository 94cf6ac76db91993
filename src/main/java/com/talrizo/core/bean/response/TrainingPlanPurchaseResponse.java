/*
 * Response for buying a training plan: member products, a PayTrainingPlan, the plan's own product
 * and an int purchase status. The static isPurchased reads that status to tell whether the plan is
 * paid.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.Product2;

import java.util.List;

public class TrainingPlanPurchaseResponse extends BaseResponse {
    public static final int PURCHASE_STATUS_PAID = 1;
    public static final int PURCHASE_STATUS_UNPAID = 2;
    private List<Product2> memberProducts;
    private PayTrainingPlan payTrainingPlan;
    private Product2 trainingPlanProduct;
    /**
     * Defaults to 0, which matches neither constant and so counts as not purchased.
     */
    private int purchaseStatus;

    public List<Product2> getMemberProducts() {
        return this.memberProducts;
    }

    public void setMemberProducts(List<Product2> memberProducts) {
        this.memberProducts = memberProducts;
    }

    public Product2 getTrainingPlanProduct() {
        return this.trainingPlanProduct;
    }

    public void setTrainingPlanProduct(Product2 trainingPlanProduct) {
        this.trainingPlanProduct = trainingPlanProduct;
    }

    public int getPurchaseStatus() {
        return this.purchaseStatus;
    }

    public void setPurchaseStatus(int purchaseStatus) {
        this.purchaseStatus = purchaseStatus;
    }

    public static final boolean isPurchased(TrainingPlanPurchaseResponse response) {
        // The literal 1 equals PURCHASE_STATUS_PAID; a null response, 0 or 2 all give false.
        return response != null && response.getPurchaseStatus() == 1;
    }

    public PayTrainingPlan getPayTrainingPlan() {
        return this.payTrainingPlan;
    }

    public void setPayTrainingPlan(PayTrainingPlan payTrainingPlan) {
        this.payTrainingPlan = payTrainingPlan;
    }
}
