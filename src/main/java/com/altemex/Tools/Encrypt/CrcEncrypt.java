/*
 * Computes CRC-16/X-25: start at 0xFFFF, shift right one bit at a time folding in reflected
 * polynomial 0x8408, then invert.
 */
package com.altemex.Tools.Encrypt;

public class CrcEncrypt {

    public static int getCrc_CRC16_X25(byte[] packetbuf) {
        int crc = 0xffff;
        int polynomial = 0x8408;
        int dat;
        int j;
        for (int i = 0; i < packetbuf.length; ++i) {
            dat = crc ^ (packetbuf[i] & 0xFF);
            crc = 0xffff & (dat);
            for (j = 0; j < 8; ++j) {
                dat = crc & 1;
                crc = crc >> 1;
                if (dat == 1)
                    crc = 0xffff & (crc ^ polynomial);
            }
        }
        // Empty input returns 0, since 0xFFFF is inverted unchanged.
        return (crc ^ 0xffff);
    }
}
