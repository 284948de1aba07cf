/*
 * Exception that carries an IabResult: the constructors taking a response code and message wrap
 * them in a new IabResult, and all of them end in the constructor that stores the result and
 * passes its message and optional cause to Exception.
 */
package com.cytelix.sevenminuteworkout.iap.utils;

public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult result) {
        this(result, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult result, Exception cause) {
        super(result.getMessage(), cause);
        mResult = result;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabResult getResult() {
        return mResult;
    }
}
