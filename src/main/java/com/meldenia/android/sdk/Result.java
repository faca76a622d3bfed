/*
 * Holds an outcome code and its message; for the three codes defined here exactly one is-method is
 * true, and for any other int passed to the constructor none is.
 */
package com.meldenia.android.sdk;

/** The outcome of an SDK action, handed to UzoneService.Callback. */
public class Result {
    public static final int SUCCESS = 0;
    public static final int CANCEL = 1;
    public static final int FAILURE = 2;

    private final int code;
    private final String message;

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public boolean isCancell() {
        return code == CANCEL;
    }

    public boolean isFailure() {
        return code == FAILURE;
    }

    public String getMessage() {
        return message;
    }
}
