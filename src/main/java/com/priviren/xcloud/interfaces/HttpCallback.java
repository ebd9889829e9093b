package com.priviren.xcloud.interfaces;

/**
 * Result of an HTTP call made in the background.
 */
public interface HttpCallback<T> {
    void onSuccess(T result);

    void onFailure(Exception ex, String message);
}
