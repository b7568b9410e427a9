/*
 * Runs AES in CBC mode through javax.crypto, with the padding fixed once per instance by the
 * constructor. encrypt and decrypt share one path that builds a fresh Cipher for each call and
 * turns any crypto or argument error into a logged null, so callers must check the result for
 * null.
 */
package com.huawei.hiresearch.sensorprosdk.encrypt.cipher;

import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with a 16-byte IV. Padding method 2 is PKCS#5 padding (the scale's), any other value no
 * padding. Failures give null.
 */
public class CipherHelper {
    private static final String TAG = "CipherHelper";

    private final String transformation;

    public CipherHelper(int paddingMethod) {
        // Any value other than 2 selects NoPadding, which needs a message length that is a
        // multiple of 16, so a 20-byte message gives null.
        transformation = paddingMethod == 2 ? "AES/CBC/PKCS5Padding" : "AES/CBC/NoPadding";
    }

    public byte[] encrypt(byte[] msg, byte[] key, byte[] iv) {
        return run(Cipher.ENCRYPT_MODE, msg, key, iv);
    }

    public byte[] decrypt(byte[] msg, byte[] key, byte[] iv) {
        return run(Cipher.DECRYPT_MODE, msg, key, iv);
    }

    private byte[] run(int mode, byte[] msg, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(msg);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogUtils.error(TAG, "cipher error: " + e.getMessage());
            return null;
        }
    }
}
