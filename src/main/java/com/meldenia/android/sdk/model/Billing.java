/*
 * Holds only the status string; UzoneService.doBilling reports success when it equals "paid"
 * exactly.
 */
package com.meldenia.android.sdk.model;

/** An order as the billing service answered it; its status is "paid" or "unpaid". */
public class Billing {
    private final String status;

    public Billing(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
