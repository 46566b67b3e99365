/*
 * Crypto hooks the host app implements: symmetric encrypt and decrypt of raw bytes, plus
 * encryption with an external key.
 */
package com.elravo.api;

/**
 * 由接入方提供的加解密实现；SDK 自身不带任何加密算法
 */
public interface IEncryptHelper {

    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);

    /**
     * Encrypts an ad network request body with the key the ad network shares with the app.
     */
    byte[] encryptByExternalKey(byte[] data);
}
