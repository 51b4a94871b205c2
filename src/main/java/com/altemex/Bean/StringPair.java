package com.altemex.Bean;

/**
 * One pair from the device-secret reply (api_getDeviceSecret): first is the secret, second the
 * device MAC it belongs to. Read by Gson as {"first": "...", "second": "..."}.
 */
public class StringPair {
    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
