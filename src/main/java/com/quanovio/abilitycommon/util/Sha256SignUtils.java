/*
 * RSA helpers over base64 keys. They produce SHA256withRSA signatures from a PKCS8 private key,
 * and do block-wise RSA with PKCS1 padding for private-key encryption and public-key decryption.
 * Both cipher directions go through doFinal, which cuts the data into blocks sized from the key
 * and concatenates the results.
 */
package com.quanovio.abilitycommon.util;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * SHA256withRSA 签名与 RSA 加解密（密钥为base64：私钥PKCS8，公钥X509）
 */
public class Sha256SignUtils {

    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
    private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
    /** PKCS1填充占用的字节数 */
    private static final int PADDING_SIZE = 11;

    private Sha256SignUtils() {
    }

    /**
     * 私钥签名，返回base64
     */
    public static String sign(byte[] data, String privateKey) throws GeneralSecurityException {
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(getPrivateKey(privateKey));
        signature.update(data);
        // The signature bytes are returned as standard base64 without line breaks.
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /**
     * 私钥加密（分段）
     */
    public static byte[] encryptByPrivateKey(byte[] data, String privateKey) throws GeneralSecurityException {
        PrivateKey key = getPrivateKey(privateKey);
        // Each plaintext block must leave 11 bytes for padding; for example, a 2048-bit key gives
        // 256 - 11 = 245 bytes per block.
        return doFinal(Cipher.ENCRYPT_MODE, key, data, keyBytes(key) - PADDING_SIZE);
    }

    /**
     * 公钥解密（分段）
     */
    public static byte[] decryptByPublicKey(byte[] data, String publicKey) throws GeneralSecurityException {
        PublicKey key = KeyFactory.getInstance(KEY_ALGORITHM)
                .generatePublic(new X509EncodedKeySpec(Base64Utils.decode(publicKey)));
        // Ciphertext blocks are a full key length, 256 bytes for a 2048-bit key, matching what
        // encryptByPrivateKey writes.
        return doFinal(Cipher.DECRYPT_MODE, key, data, keyBytes(key));
    }

    private static PrivateKey getPrivateKey(String privateKey) throws GeneralSecurityException {
        return KeyFactory.getInstance(KEY_ALGORITHM)
                .generatePrivate(new PKCS8EncodedKeySpec(Base64Utils.decode(privateKey)));
    }

    private static int keyBytes(Key key) {
        // Divides the modulus bits by 8; for example, 2048 bits gives 256 bytes.
        return ((RSAKey) key).getModulus().bitLength() / 8;
    }

    private static byte[] doFinal(int mode, Key key, byte[] data, int blockSize) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For example, 600 bytes with 245-byte blocks are encrypted as 245, 245 and 110 bytes,
        // giving 3 × 256 = 768 bytes. Empty data gives an empty array.
        for (int offset = 0; offset < data.length; offset += blockSize) {
            // doFinal resets the cipher, so one initialised instance serves every block.
            byte[] block = cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset));
            out.write(block, 0, block.length);
        }
        return out.toByteArray();
    }
}
