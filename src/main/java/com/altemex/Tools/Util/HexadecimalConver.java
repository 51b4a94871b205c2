package com.altemex.Tools.Util;

import java.nio.charset.StandardCharsets;

/**
 * Hex text of bytes back to the text they encode (SSIDs, UTF-8).
 */
public final class HexadecimalConver {

    private HexadecimalConver() {
    }

    public static String decode(String hex) {
        return new String(HexCodeUtils.hexToBytes(hex), StandardCharsets.UTF_8);
    }
}
