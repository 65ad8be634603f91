package com.dorlarel.model;

/** The backend's answer to every Retrofit call: {status, message, result}. */
public class BaseRetroResponse<T> {
    private boolean status;
    private String message;
    private T result;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
