/*
 * Pairs an integer result code with a message of any type; the no-argument constructor leaves code
 * at 0 and msg at null.
 */
package com.jalveren.sdk.model;

import com.jalveren.sdk.core.NotProguard;

/**
 * 返回的基本实体类
 */
public class ResultBase implements NotProguard {

    private int code;

    private Object msg;

    public ResultBase() {
    }

    public ResultBase(int code, Object msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getMsg() {
        return this.msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // msg is concatenated through its toString, so a null msg prints as msg='null'.
        return "ResultBase{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
