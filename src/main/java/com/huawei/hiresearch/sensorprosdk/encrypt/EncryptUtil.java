/*
 * Static crypto helpers: symmetric encryption and decryption through CipherHelper, a truncated
 * SHA-256 digest, HMAC-SHA256, and random bytes from an AES key generator. The only shared state
 * is the lock that makes encrypt and decrypt calls run one at a time.
 */
package com.huawei.hiresearch.sensorprosdk.encrypt;

import com.huawei.hiresearch.sensorprosdk.encrypt.cipher.CipherHelper;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
    private static final Object lockObject = new Object();

    /**
     * Each call builds a new CipherHelper, and the lock serializes every encrypt and decrypt call
     * across threads.
     */
    public static byte[] encrypt(int paddingMethod, byte[] msg, byte[] key, byte[] iv) {
        synchronized (lockObject) {
            return new CipherHelper(paddingMethod).encrypt(msg, key, iv);
        }
    }

    public static byte[] decrypt(int paddingMethod, byte[] msg, byte[] key, byte[] iv) {
        synchronized (lockObject) {
            return new CipherHelper(paddingMethod).decrypt(msg, key, iv);
        }
    }

    public static byte[] SHAEncrypt(byte[] msg) {
        // Only the first 16 of the 32 SHA-256 bytes are kept, and any exception returns null
        // instead of a digest.
        byte[] digestHead = new byte[16];
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(msg);
            byte[] data = digest.digest();
            System.arraycopy(data, 0, digestHead, 0, 16);

            return digestHead;
        } catch (Exception ex) {
            return null;
        }

    }

    public static byte[] hMacSha256(byte[] keyBytes, byte[] payLoad)
        throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        // A null key or payload gives null, and an empty key array makes SecretKeySpec throw
        // IllegalArgumentException.
        if (keyBytes == null || payLoad == null) {
            return null;
        }
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HMACSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(signingKey);
        return mac.doFinal(payLoad);

    }

    public static byte[] generateRandomBytes(int numBytes) throws NoSuchAlgorithmException {
        SecureRandom secureRandom = new SecureRandom();
        KeyGenerator keyGenerator;
        keyGenerator = KeyGenerator.getInstance("AES");
        // The generator is asked for numBytes * 8 bits, so the result has numBytes bytes. AES
        // accepts only 128, 192 or 256 bits, so 16, 24 or 32 work and any other size throws.
        keyGenerator.init(numBytes * 8, secureRandom);
        SecretKey key = keyGenerator.generateKey();
        return key.getEncoded();
    }
}
