/*
 * Wraps a response code, a memo and a single T result; unlike ResultCommon, getRs applies no
 * default, so an unset result comes back as null.
 */
package com.altemex.Bean;

public class ResultSingleRs<T> {
    private int Code;
    private String Memo;
    private T Rs;

    public int getCode() {
        return Code;
    }

    public String getMemo() {
        return Memo;
    }

    public T getRs() {
        return Rs;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public void setMemo(String Memo) {
        this.Memo = Memo;
    }

    public void setRs(T Rs) {
        this.Rs = Rs;
    }
}
