/*
 * Implemented by the caller; HttpCallbackWrapper turns refusals and network failures into onError
 * text.
 */
package com.DraleVik.remote.http.callback;

/**
 * What a request's caller hears: the answer, or a message to show.
 */
public interface RequestCallback<T> {

    void onError(String message);

    void onNext(T data);
}
