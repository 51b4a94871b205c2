/*
 * Holds the destination port and payload bytes for one datagram the service sends.
 */
package com.altemex.activity.service;

class PacketData {
    private int port;
    private byte[] data;

    int getPort() {
        return port;
    }

    void setPort(int port) {
        this.port = port;
    }

    void setData(byte[] _data) {
        data = _data;
    }

    byte[] getData() {
        return data;
    }
}
