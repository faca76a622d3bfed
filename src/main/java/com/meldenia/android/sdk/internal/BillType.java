/*
 * Payment channels; doBilling sends the constant's name, e.g. GoogleIAB, with each order.
 */
package com.meldenia.android.sdk.internal;

public enum BillType {
    GoogleIAB,
    WebBill
}
