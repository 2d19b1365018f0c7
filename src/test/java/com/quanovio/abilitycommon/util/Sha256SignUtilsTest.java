/*
 * Round-trips Sha256SignUtils against the JDK. A signature made from the Base64-encoded private
 * key must verify with a plain SHA256withRSA verifier, and data encrypted with the private key
 * must decrypt back to identical bytes with the public key.
 */
package com.quanovio.abilitycommon.util;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Sha256SignUtilsTest {

    @Test
    void signVerifiesAndEncryptDecryptRoundTrip() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key gives 128-byte blocks; 128 minus 11 bytes of PKCS#1 padding is the
        // segment size the repeated data is built to exceed.
        generator.initialize(1024);
        KeyPair keyPair = generator.generateKeyPair();
        String privateKey = Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded());
        String publicKey = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
        // 超过一个分段（117字节）的报文
        byte[] data = "{\"hsn\":\"广东\",\"reStr\":\"a1B2c3D4\"}".repeat(10).getBytes(StandardCharsets.UTF_8);

        String sign = Sha256SignUtils.sign(data, privateKey);
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(keyPair.getPublic());
        verifier.update(data);
        assertTrue(verifier.verify(Base64.getDecoder().decode(sign)));

        byte[] encrypted = Sha256SignUtils.encryptByPrivateKey(data, privateKey);
        assertArrayEquals(data, Sha256SignUtils.decryptByPublicKey(encrypted, publicKey));
    }
}
