package com.quamevio.sdk.api;

/**
 * Result of an asynchronous SDK call. Exactly one of the two methods is called per request.
 */
public interface RockerCallback<T> {
    void onSuccess(T result);

    void onError(Throwable error);
}
