/*
 * Sign-in kinds passed to UzoneService.doAuth, which does not read the value.
 */
package com.meldenia.android.sdk.internal;

public enum AuthType {
    AuthCenter
}
