/*
 * Wraps one AesEncrypt built from a key string around apiKey and a per-instance IV, encrypting
 * strings to hex text and decrypting bytes to strings, returning null on any failure.
 */
package com.altemex.Tools.Encrypt;

import com.altemex.Tools.Util.HexCodeUtils;
import com.altemex.Tools.Util.LogUtils;

public class AppApiEncrypt {
    private String apiKey = "YOUR_API_KEY";
    /**
     * Zero-pads the millisecond clock to 16 digits, e.g. 12345 becomes "0000000000012345", giving
     * the 16-byte IV CBC needs; callers read it back through getApiIv.
     */
    private String apiIv = String.format("%016d", System.currentTimeMillis());
    private AesEncrypt aesEncrypt = new AesEncrypt("altemex_" + apiKey + "(bcd1234567)",apiIv);


    public String DeEncrypt(byte[] Strs)
    {
        String code = "";
        try {
            code = new String(aesEncrypt.Decrypt(Strs));
            LogUtils.i("DeEncrypt: "+HexCodeUtils.bytesToHexString(Strs)+"--"+code);
            return code;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public String Encrypt(String Strs)
    {
        try {
            return HexCodeUtils.bytesToHexString(aesEncrypt.Encrypt(Strs.getBytes()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public String getApiIv() {
        return apiIv;
    }

    public String getApiKey() {
        return apiKey;
    }
}
