/*
 * Generic envelope for a server answer: HttpCallbackWrapper reads code and msg to tell refusals
 * from successes, and data carries the typed payload.
 */
package com.DraleVik.remote.bean;

/**
 * The server's answer: code 0 for success, otherwise a refusal whose msg is shown to the user.
 */
public class BaseResponse<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
