package com.talleto.newpublicapp.been;

/**
 * Envelope of every server answer: code 200 means done, message says what happened, result is
 * the payload (a number for the subscription status, a Rule for the device rules).
 */
public class BaseVo<T> {
    private int code;
    private String message;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
