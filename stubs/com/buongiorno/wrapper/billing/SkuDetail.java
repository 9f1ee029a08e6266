/*
 * Stand-in for the billing wrapper: one product of the store's catalogue.
 */
package com.buongiorno.wrapper.billing;

public class SkuDetail {

    public final String productId;

    /**
     * "inapp" or "subs".
     */
    public final String type;

    public final String title;

    public SkuDetail(String productId, String type, String title) {
        this.productId = productId;
        this.type = type;
        this.title = title;
    }

    /**
     * A list row shows the title.
     */
    @Override
    public String toString() {
        return title;
    }
}
