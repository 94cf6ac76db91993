package com.talrizo.core.data;

/**
 * Where a purchase started (a screen type and the id shown there); sent with a device order.
 * Passed between screens as JSON in the extra KEY_O_PAY_CONTEXT.
 */
public class PurchaseSource {

    private int fromType;
    /**
     * Long so that no id can stay null, while fromType reads 0 when missing.
     */
    private Long fromId;

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public Long getFromId() {
        return fromId;
    }

    public void setFromId(Long fromId) {
        this.fromId = fromId;
    }
}
