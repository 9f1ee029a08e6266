/*
 * Stand-in for the maker's framework library: why a billing request failed.
 */
package com.hg.framework.manager.billing;

public enum BillingError {
    /** The item was not purchased. */
    BILLING_ERROR_PURCHASE_FAILED
}
