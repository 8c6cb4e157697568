/*
 * Callbacks that HttpService drives: onStart runs on the calling thread, then onError or onSuccess
 * runs on the main thread.
 */
package com.talvifen.doorapp.http;

public abstract class HttpListener<T> {

    public abstract void onStart();

    public abstract void onError(EbeiErrorCode errorCode);

    public abstract void onSuccess(T t);

    /**
     * 在后台线程中、onSuccess之前调用
     */
    public void onDoInBackground(T t) {
    }
}
