/*
 * Encrypts and decrypts byte arrays with AES in CTR mode, using one process-wide key and IV held
 * in static arrays. Encryption lets cipher exceptions propagate, while decryption turns any
 * failure into a null return.
 */
package com.huawei.hiresearch.sensorfat.legacy.crypto;

import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    // AES算法的密钥和向量默认参数
    public final static byte[] key = new byte[16];
    public final static byte[] iv = new byte[16];
    static {
        String defaultKey = "00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00";
        String defaultIv = "00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00";
        String[] keyArray = defaultKey.split(" ");
        String[] ivArray = defaultIv.split(" ");
        for (int i = 0; i < 16; i++) {
            key[i] = (byte)Integer.parseInt(keyArray[i], 16);
            iv[i] = (byte)Integer.parseInt(ivArray[i], 16);
        }
    }

    /**
     * 设置AES算法密钥
     */
    public static void setKey(byte[] vec) {
        // Overwrites key starting at index 0. A shorter array leaves the remaining bytes
        // unchanged, and one longer than 16 throws ArrayIndexOutOfBoundsException. The change
        // applies to every later call.
        for (int i = 0; i < vec.length; i++) {
            key[i] = vec[i];
        }
    }

    public static byte[] encrypt(byte[] src) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CTR/PKCS7Padding");
        SecretKey secretKey = new SecretKeySpec(key,"AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
        return cipher.doFinal(src);
    }

    public static byte[] decrypt(byte[] src) throws Exception {
        // Unlike encrypt, any failure is logged and returned as null, so callers must check the
        // result.
        try {
            SecretKey secretKey = new SecretKeySpec(key,"AES");
            Cipher cipher = Cipher.getInstance("AES/CTR/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            return cipher.doFinal(src);
        } catch (Exception e) {
            LogUtils.error("EeUtilNew", "[Scale]: decrypt error return null! " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
}
