/*
 * Wraps a response code, a memo and a list of T results.
 */
package com.altemex.Bean;

import java.util.ArrayList;
import java.util.List;

public class ResultCommon<T> {
    private int Code;
    private String Memo;
    private List<T> Rs;

    public int getCode() {
        return Code;
    }

    public String getMemo() {
        return Memo;
    }

    public List<T> getRs() {

        // A null list yields a new, unstored empty ArrayList on each call, so items added to it
        // are lost.
        return Rs==null?new ArrayList<T>():Rs;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public void setMemo(String Memo) {
        this.Memo = Memo;
    }

    public void setRs(List<T> Rs) {
        this.Rs = Rs;
    }
}
