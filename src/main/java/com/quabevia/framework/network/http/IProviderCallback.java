package com.quabevia.framework.network.http;

/**
 * Answer of a request; every method runs on the main thread. errCode -6 means a network error.
 */
public interface IProviderCallback<T> {

    void onSuccess(T obj);

    void onFailed(int errCode, String errMsg, Object userData);

    void onCancel();
}
