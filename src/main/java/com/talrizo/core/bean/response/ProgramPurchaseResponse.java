/*
 * Response for buying a program: member products, a PayProgram, the program's own product and an
 * int purchase status. The static isPurchased reads that status to tell whether the program is
 * paid.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.Product2;

import java.util.List;

public class ProgramPurchaseResponse extends BaseResponse {
    public static final int PURCHASE_STATUS_PAID = 1;
    public static final int PURCHASE_STATUS_UNPAID = 2;
    private List<Product2> memberProducts;
    private PayProgram payProgram;
    private Product2 programProduct;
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

    public Product2 getProgramProduct() {
        return this.programProduct;
    }

    public void setProgramProduct(Product2 programProduct) {
        this.programProduct = programProduct;
    }

    public int getPurchaseStatus() {
        return this.purchaseStatus;
    }

    public void setPurchaseStatus(int purchaseStatus) {
        this.purchaseStatus = purchaseStatus;
    }

    public PayProgram getPayProgram() {
        return this.payProgram;
    }

    public void setPayProgram(PayProgram payProgram) {
        this.payProgram = payProgram;
    }

    public static final boolean isPurchased(ProgramPurchaseResponse response) {
        // The literal 1 equals PURCHASE_STATUS_PAID; a null response, 0 or 2 all give false.
        return response != null && response.getPurchaseStatus() == 1;
    }
}
