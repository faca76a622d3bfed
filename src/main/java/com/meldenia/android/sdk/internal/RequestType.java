/*
 * Kinds of request that UzoneService.doRequest hands back unchanged in onRequestFinished.
 */
package com.meldenia.android.sdk.internal;

public enum RequestType {
    FACEBOOK_SEND_GAME_REQUESTS
}
