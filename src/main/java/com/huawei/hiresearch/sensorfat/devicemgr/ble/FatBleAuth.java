/*
 * Builds authentication tokens and session keys for the scale link. setDeviceId stores the device
 * id and draws 16 fresh host random bytes; getTokenA and getTokenB then derive 32-byte HMAC-SHA256
 * tokens from the scale's 16-byte random, those host bytes, and a key name and salt picked by
 * frequency mode. generateSessionKeys fills the static workKey from key1, key2 and the padded id,
 * and fills sessionKey with random alphanumeric bytes. The static encryptData and encryptWorkKey
 * then encrypt with these keys, putting a fresh 16-byte random value in front of the output.
 * Because workKey and sessionKey are static, every instance shares and overwrites them.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.ble;

import com.huawei.hiresearch.sensorprosdk.encrypt.EncryptUtil;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 鉴权 token 构造器
 */
public class FatBleAuth {
    private static final String TAG = "FatBleAuth";

    /**
     * Key name for the single-frequency token B; the next constant is the one for token A.
     */
    private static final byte[] singleKeyB = { 0, 0, 0, 0 };
    private static final byte[] singleKeyA = { 0, 0, 0, 0 };
    /**
     * Written by generateSessionKeys and used as the key in encryptWorkKey; shared by all
     * instances.
     */
    public static byte[] workKey = new byte[16];
    /**
     * 16 random alphanumeric bytes from generateSessionKeys; encryptData encrypts under it and
     * encryptWorkKey encrypts it under workKey.
     */
    public static byte[] sessionKey = new byte[16];
    private static String randomCharset;

    /**
     * Receives the device id bytes in generateSessionKeys; an id longer than 16 bytes makes that
     * copy throw.
     */
    private byte[] paddedId = new byte[16]; // 16

    private byte[] defaultKey1 = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    private byte[] defaultKey2 = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    private byte[] singleSalt = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    private byte[] defaultKeyB = { 0, 0, 0, 0 };
    private byte[] defaultKeyA = { 0, 0, 0, 0 };
    /**
     * key1 and key2 are passed to deriveKey and must have equal lengths, or deriveKey returns an
     * empty array.
     */
    private byte[] key1 = defaultKey1;
    private byte[] key2 = defaultKey2;

    /**
     * Salt and key names used in place of the single-frequency ones when needSingleFrequency is
     * false.
     */
    private final byte[] multiSalt = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 // 盐
    };

    private final byte[] multiKeyA = { 0, 0, 0, 0 };
    private final byte[] multiKeyB = { 0, 0, 0, 0 };

    final byte[] keyMaterialA = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    final byte[] keyMaterialB = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * 记录构造鉴权token的计数器
     */
    public long counter = 0;

    /**
     * 构造token即写特征值消息为空
     */
    private boolean tokenEmpty = false;

    private String deviceId = "";

    /**
     * Host random appended to every token credential; replaced only by setDeviceId.
     */
    private byte[] randomBytes = new byte[16]; // 16

    /**
     * 首次鉴权A数据
     */
    public byte[] tokenA = new byte[32];

    /**
     * 首次鉴权B数据
     */
    public byte[] tokenB = new byte[32];

    /**
     * Each nextLong contributes only its low 32 bits, written big-endian: a value ending
     * 0x11223344 fills four slots with 0x11, 0x22, 0x33, 0x44.
     */
    private void fillRandomBytes() {
        Random random = new SecureRandom();
        for (int i = 0; i < 4; i++) {
            long ranBytes = random.nextLong();
            randomBytes[i * 4] = (byte) ((ranBytes >> 24) & 0xff);
            randomBytes[i * 4 + 1] = (byte) ((ranBytes >> 16) & 0xff);
            randomBytes[i * 4 + 2] = (byte) ((ranBytes >> 8) & 0xff);
            randomBytes[i * 4 + 3] = (byte) ((ranBytes >> 0) & 0xff);
        }
    }

    /**
     * credential is key followed by randomBytes and keyMat is salt followed by keyName. The inner
     * HMAC keys on keyMat over credential, the outer keys on that result over credential.
     * hmacSha256 takes data first and key second. A 16-byte salt and 4-byte name give a 20-byte
     * keyMat and a 32-byte credential. A key that is not 16 bytes returns 32 zero bytes, and a
     * failed HMAC returns an empty array.
     */
    private byte[] deriveToken(byte[] key, byte[] keyName, byte[] salt) {
        byte[] token = new byte[32];
        Arrays.fill(token, (byte) 0);
        if (key.length != 16) {
            return token;
        }
        int keyMatLength = salt.length + keyName.length;
        byte[] keyMat = new byte[keyMatLength];
        System.arraycopy(salt, 0, keyMat, 0, salt.length);
        System.arraycopy(keyName, 0, keyMat, salt.length, keyName.length);
        byte[] credential = new byte[key.length + randomBytes.length];
        System.arraycopy(key, 0, credential, 0, key.length);
        System.arraycopy(randomBytes, 0, credential, key.length, randomBytes.length);
        return hmacSha256(credential, hmacSha256(credential, keyMat));
    }

    /**
     * HMAC-SHA256
     *
     * @param rawData   rawData
     * @param secretKey secretKey
     * @return byte[]
     */
    public static byte[] hmacSha256(byte[] rawData, byte[] secretKey) {
        // Returns the 32-byte MAC of rawData under secretKey. Any exception, including
        // SecretKeySpec rejecting an empty key, gives an empty array.
        try {
            SecretKeySpec signinKey = new SecretKeySpec(secretKey, "HMACSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signinKey);
            return mac.doFinal(rawData);
        } catch (Exception e) {
            LogUtils.error(TAG, "errors with exception");
            return new byte[0];
        }
    }

    /**
     * DeviceID
     * @param deviceId deviceId
     */
    public void setDeviceId(String deviceId) {
        // Also draws new randomBytes, so tokens built before and after this call use different
        // host randoms.
        this.deviceId = deviceId;
        fillRandomBytes();
    }

    /**
     * getRandomBytes
     * @return byte[]
     */
    public byte[] getRandomBytes() {
        return randomBytes;
    }

    /**
     * 获取鉴权token A
     *
     * @param deviceRandom the random bytes the scale sent
     * @param needSingleFrequency Whether to single frequency
     * @return A tokens
     */
    public byte[] getTokenA(byte[] deviceRandom, boolean needSingleFrequency) {
        // Only a 16-byte deviceRandom yields a token; an empty one sets tokenEmpty, and any other
        // length returns the zero-filled array. The fill also zeroes an array handed out by an
        // earlier call. deviceRandom must not be null.
        Arrays.fill(tokenA, (byte) 0);
        tokenEmpty = false;
        if (deviceRandom.length == 0) {
            tokenEmpty = true;
        } else if (deviceRandom.length == 16) {
            if (needSingleFrequency) {
                LogUtils.info(TAG, "[Scale]: single frequency get token A");
                tokenA = deriveToken(deviceRandom, singleKeyA, singleSalt);
            } else {
                LogUtils.info(TAG, "[Scale]: multi frequency get token A");
                tokenA = deriveToken(deviceRandom, multiKeyA, multiSalt);
            }
        }
        return tokenA;
    }

    /**
     * 获取鉴权token B
     *
     * @param deviceRandom the random bytes the scale sent
     * @param needSingleFrequency Whether to single frequency
     * @return B tokens
     */
    public byte[] getTokenB(byte[] deviceRandom, boolean needSingleFrequency) {
        // Same as getTokenA with the B key names, except that an empty input leaves tokenEmpty
        // false.
        Arrays.fill(tokenB, (byte) 0);
        tokenEmpty = false;
        if (deviceRandom.length == 16) {
            if (needSingleFrequency) {
                LogUtils.info(TAG, "[Scale]: single frequency get token B");
                tokenB = deriveToken(deviceRandom, singleKeyB, singleSalt);
            } else {
                LogUtils.info(TAG, "[Scale]: multi frequency get token B");
                tokenB = deriveToken(deviceRandom, multiKeyB, multiSalt);
            }
        }
        return tokenB;
    }

    /**
     * 生成工作密钥和会话密钥
     * @param needSingleFrequency Whether to single frequency
     */
    public void generateSessionKeys(boolean needSingleFrequency) {

        // Any exception is caught and logged. An id that is too long, or an empty result from
        // deriveKey, stops the copies and leaves the keys that have not been written yet
        // unchanged.
        try {
            byte[] idBytes = HEXUtils.hexToBytes(HEXUtils.stringToHex(deviceId + "0000"));
            System.arraycopy(idBytes, 0, paddedId, 0, idBytes.length);
            byte[] resultBytes = deriveKey(key1, key2, paddedId);
            System.arraycopy(resultBytes, 0, workKey, 0, workKey.length);
            byte[] sessionRandomBytes = randomAlphanumBytes();
            System.arraycopy(sessionRandomBytes, 0, sessionKey, 0, sessionKey.length);
        } catch (Exception e) {
            LogUtils.error(TAG, "[Scale]: generateRandomBytes error");
        }
    }

    /**
     * Derive the work key from key material
     *
     * @param keyMat mat
     * @param keyname key
     * @param paddedId the device id, padded to 16 bytes
     * @return array
     */
    public static byte[] deriveKey(byte[] keyMat, byte[] keyname, byte[] paddedId) {
        // Null input or key arrays of unequal length give an empty array. paddedId must be at
        // least 16 bytes long.
        if (keyMat == null || keyname == null || paddedId == null) {
            return new byte[0];
        }
        byte[] hashData = new byte[keyMat.length];
        if (keyMat.length != keyname.length) {
            return new byte[0];
        }
        // Mixes the two arrays byte by byte, cut to 8 bits: 0x12 and 0x03 give 0x120 ^ 0x03 =
        // 0x123, stored as 0x23.
        for (int i = 0; i < keyMat.length; i++) {
            hashData[i] = (byte) ((keyMat[i] << 4) ^ (keyname[i]));
        }
        // hash is 16 bytes, or empty if SHA-256 is unavailable; in that case the length check
        // below returns an empty array.
        byte[] hash = sha256Truncated(hashData);
        String hashStr = HEXUtils.byteToHex(hash);

        byte[] hashRawData = new byte[hash.length];
        if (hashRawData.length == 0 || paddedId.length == 0) {
            LogUtils.info(TAG, "[Scale]: keydata len or C_3 len = 0.");
            return new byte[0];
        }
        // Reads hashStr two characters per byte, parses each pair back to 0..255 and shifts it
        // right by 6, keeping only the top two bits (0..3), which are XORed into paddedId[i]. For
        // hash byte 0xC5: 197 >> 6 = 3, so the byte becomes paddedId[i] ^ 3.
        for (int i = 0; i < hash.length; i++) {
            hashRawData[i] = (byte) (paddedId[i] ^ (Integer.parseInt(hashStr.substring(2 * i, 2 * i + 2), 16) >> 6));
        }
        // Key data dispersion calculation
        byte[] keyMes = sha256Truncated(hashRawData);
        if (keyMes.length == 0) {
            LogUtils.info(TAG, "[Scale]: createKeyData() keymes is null");
            return new byte[0];
        }
        return keyMes;
    }

    /**
     * SHA-256 digest truncated to 16 bytes
     */
    public static byte[] sha256Truncated(byte[] data) {
        // Keeps the first 16 of SHA-256's 32 bytes. Null input or a missing algorithm gives an
        // empty array.
        if (data == null) {
            return new byte[0].clone();
        }
        byte[] hash = new byte[16];
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(data);
            byte[] result = md.digest();
            System.arraycopy(result, 0, hash, 0, 16);
        } catch (NoSuchAlgorithmException e) {
            return new byte[0].clone();
        }
        return hash;
    }

    /**
     * Returns bytesNum random bytes from an AES key generator. bytesNum * 8 is the key size in
     * bits, so 16 gives 128.
     */
    public static byte[] generateAesKey(int bytesNum) throws NoSuchAlgorithmException {
        SecureRandom random = new SecureRandom();
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(bytesNum * 8, random);
        SecretKey key = generator.generateKey();
        return key.getEncoded();
    }

    /**
     * The output is the 16 random bytes followed by EncryptUtil's result, and the same bytes are
     * also passed to EncryptUtil.encrypt. It uses the static sessionKey, so generateSessionKeys
     * must run first. If no AES generator is available, sendData is returned as it is.
     */
    public static byte[] encryptData(byte[] sendData) {
        try {
            LogUtils.info(TAG, "[Scale]: encrypt: origin send data length:" + sendData.length);
            byte[] sdkRandomBytes = generateAesKey(16);
            byte[] encrypt = EncryptUtil.encrypt(2, sendData, sessionKey, sdkRandomBytes);
            byte[] encData = new byte[encrypt.length + sdkRandomBytes.length];
            System.arraycopy(sdkRandomBytes, 0, encData, 0, sdkRandomBytes.length);
            System.arraycopy(encrypt, 0, encData, sdkRandomBytes.length, encrypt.length);
            LogUtils.info(TAG, "[Scale]: encrypt: encrypt send data:" + HEXUtils.byteToHex(encData));
            return encData;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return sendData;
        }
    }

    public static String encryptWorkKey() {
        // Same layout as encryptData, with sessionKey as the data and workKey as the key, returned
        // as hex. Any failure gives an empty string.
        try {
            byte[] sdkRandomBytes = generateAesKey(16);
            byte[] workEncData = EncryptUtil.encrypt(2, sessionKey, workKey, sdkRandomBytes);
            byte[] encData = new byte[workEncData.length + sdkRandomBytes.length];
            System.arraycopy(sdkRandomBytes, 0, encData, 0, sdkRandomBytes.length);
            System.arraycopy(workEncData, 0, encData, sdkRandomBytes.length, workEncData.length);
            return HEXUtils.byteToHex(encData);
        } catch (Exception e) {
            LogUtils.error(TAG, "[Scale]: encrypt work key error:" + e.getMessage());
            return "";
        }
    }

    private static byte[] randomAlphanumBytes() {
        // Each of the 16 bytes is a character drawn uniformly from 36 lowercase letters and
        // digits, so every byte is an ASCII code.
        SecureRandom random = new SecureRandom();
        randomCharset = "abcdefghijklmnopqrstuvwxyz0123456789";
        char[] randomChars = randomCharset.toCharArray();
        byte[] randomBytes = new byte[16];
        for (int i = 0; i < 16; i++) {
            randomBytes[i] = (byte) randomChars[random.nextInt(randomChars.length)];
        }
        return randomBytes;
    }
}
