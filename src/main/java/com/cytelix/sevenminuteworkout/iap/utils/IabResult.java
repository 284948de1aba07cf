package com.cytelix.sevenminuteworkout.iap.utils;

/**
 * The outcome of an in-app billing operation: a billing response code and a message describing it.
 */
public class IabResult {
    String mMessage;

    public IabResult(int response, String message) {
        mMessage = message + " (response: " + response + ")";
    }

    /** The message followed by the response code. */
    public String getMessage() {
        return mMessage;
    }
}
