/*
 * Holds a key string and an IV string and runs AES in CBC mode over byte arrays. Each of Encrypt,
 * Decrypt and DecryptHead rebuilds a 32-byte key from the key's UTF-8 bytes and an IV from the IV
 * string's bytes on every call. Decrypt and Encrypt use PKCS7 padding and let failures propagate,
 * while DecryptHead uses no padding and turns any failure into null. Static helpers turn bytes
 * into radix text, turn hex text into bytes, and hash text to MD5 hex, which main chains.
 */
package com.altemex.Tools.Encrypt;

import com.altemex.Tools.Util.HexCodeUtils;
import com.altemex.Tools.Util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncrypt {


    private static String TAG = AesEncrypt.class.getSimpleName();
    private String        key;
    private String   iv;


    /**
     * Both values are stored unchecked; a null key later makes every cipher call return null, and
     * the IV string must encode to 16 bytes or cipher init throws.
     */
    public AesEncrypt(String key, String iv) {
        this.key = key;
        this.iv  = iv;
        LogUtils.e("AesInit:ivPos:" + iv);
    }



    /**
     * Signum 1 reads the bytes as an unsigned big-endian magnitude, so leading zero bytes vanish:
     * {0x00, 0x0F} with radix 16 gives "f".
     */
    public static String binary(byte[] bytes, int radix) {
        return new BigInteger(1, bytes).toString(radix);// 这里的1代表正数
    }

    public static void main(String[] args) {
        int[] key = new int[]{12, 109, 2219, 10, 11111, 3232323, 4421212};


        String ditab = "m2n68se";
        String a = md5Decode16(ditab);


        // Each round hashes the first 8 characters of the previous 16-character result followed by
        // the decimal text of the next int, so the order of the array changes the outcome.
        a = md5Decode16(a.substring(0, 8) + key[0]);
        a = md5Decode16(a.substring(0, 8) + key[1]);
        a = md5Decode16(a.substring(0, 8) + key[2]);
        a = md5Decode16(a.substring(0, 8) + key[3]);
        a = md5Decode16(a.substring(0, 8) + key[4]);
        a = md5Decode16(a.substring(0, 8) + key[5]);
        a = md5Decode16(a.substring(0, 8) + key[6]);
    }



    /**
     * Characters 8 to 23 of the 32-character digest, which are digest bytes 4 through 11.
     */
    private static String md5Decode16(String content) {
        return md5Decode32(content).substring(8, 24);
    }



    private static String md5Decode32(String content) {
        byte[] hash;

        try {
            hash = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Pads bytes below 0x10 to two digits, e.g. 0x0A becomes "0a", so the result is always
            // 32 characters and substring(8, 24) stays in range.
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }


    /**
     * Reads two characters per byte, high nibble first, after lower-casing: "1aF0" gives {0x1a,
     * 0xf0}; an odd-length string's last character is ignored because the length is halved with
     * integer division.
     */
    public static byte[] toByteArray(String hexString) {
        if (hexString.isEmpty()) throw new IllegalArgumentException(
                "this hexString must not be empty");

        hexString = hexString.toLowerCase();
        final byte[] byteArray = new byte[hexString.length() / 2];
        int k = 0;
        for (int i = 0; i < byteArray.length; i++) {//因为是16进制，最多只会占用4位，转换成字节需要两个16进制的字符，高位在先
            byte high = (byte) (Character.digit(hexString.charAt(k), 16) & 0xff);
            byte low = (byte) (Character.digit(hexString.charAt(k + 1), 16) & 0xff);
            byteArray[i] = (byte) (high << 4 | low);
            k += 2;
        }
        return byteArray;
    }


    public byte[] Decrypt(byte[] toBeDecrypt) throws Exception {
        try {

            if (key == null) {
                return null;
            }

            if (key.length() < 32) {
                int length = key.length();
            }
            // Copies up to 32 key bytes and fills the rest with 0 (raw[0]), so the AES key is
            // always 256 bits: a 20-byte key gets 12 zero bytes, a 40-byte key loses its last 8.
            byte[] keyb = key.getBytes("utf-8");

            byte[] keyb1 = new byte[32];
            byte[] raw = new byte[]{0, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f};

            for (int i = 0; i < keyb1.length; i++) {
                if (keyb.length > i) {
                    keyb1[i] = keyb[i];
                } else {
                    keyb1[i] = raw[0];
                }
            }


            SecretKeySpec skeySpec = new SecretKeySpec(keyb1, "AES"); //加密长度：128, 192, 256位


            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // CBC needs a 16-byte IV, so the IV string must encode to exactly 16 bytes in the
            // platform charset.
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
            try {

                byte[] decrypt = cipher.doFinal(toBeDecrypt);
                LogUtils.e("Decrypt: " + HexCodeUtils.bytesToHexString(decrypt));
                return decrypt;
            } catch (Exception e) {
                // Both handlers log and rethrow, so a doFinal failure reaches the caller after
                // being logged twice.
                LogUtils.e(e.toString());
                throw e;
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
            throw e;
        }
    }

    public byte[] DecryptHead(byte[] toBeDecrypt) {
        try {

            if (key == null) {
                return null;
            }

            if (key.length() < 32) {
                int length = key.length();
            }
            byte[] keyb = key.getBytes("utf-8");

            byte[] keyb1 = new byte[32];
            byte[] raw = new byte[]{0, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f};

            for (int i = 0; i < keyb1.length; i++) {
                if (keyb.length > i) {
                    keyb1[i] = keyb[i];
                } else {
                    keyb1[i] = raw[0];
                }
            }


            SecretKeySpec skeySpec = new SecretKeySpec(keyb1, "AES"); //加密长度：128, 192, 256位


            // Without padding the input length must be a multiple of 16, and every decrypted byte
            // is returned with nothing stripped; any failure here gives null instead of throwing.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
            try {
                return cipher.doFinal(toBeDecrypt);
            } catch (Exception e) {
                LogUtils.e(e.toString());
                return null;
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
            return null;
        }
    }

    /**
     * Same key and IV derivation as Decrypt; a null key returns null and cipher errors are not
     * caught.
     */
    public byte[] Encrypt(byte[] toBeEncrypted) throws Exception {
        if (key == null) {
            return null;
        }

        if (key.length() < 32) {
            int length = key.length();
        }
        byte[] keyb = key.getBytes(StandardCharsets.UTF_8);

        byte[] keyb1 = new byte[32];
        byte[] raw = new byte[]{0, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f};
        for (int i = 0; i < keyb1.length; i++) {
            if (keyb.length > i) {
                keyb1[i] = keyb[i];
            } else {
                keyb1[i] = raw[0];
            }
        }


        SecretKeySpec skeySpec = new SecretKeySpec(keyb1, "AES"); //加密长度：128, 192, 256位

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
        return cipher.doFinal(toBeEncrypted);

    }


}
