/*
 * Generic reply that fastjson fills; GameSession sends code 0 to onSuccess and every other code,
 * including its own -1, to onError.
 */
package com.micro.cloud.game.mvp.model.entity;

/**
 * A reply of the backend: code 0 is success, msg tells why not, result carries the data.
 */
public class BaseResp<T> {
    public int code;
    public String msg;
    public T result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }
}
