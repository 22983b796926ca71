package com.soltevo.common.encryption;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Stand-in for the maker's common library, which is not served: RSA public keys and encryption
 * through the JDK.
 */
public final class Encryption {
    private Encryption() {
    }

    /**
     * Reads an RSA public key from a PEM file ("BEGIN PUBLIC KEY", X.509), as
     * {@code openssl rsa -pubout} writes it.
     * 
     * @param fileName String: path of the PEM file.
     * @return the public key.
     * @throws EncryptionException if the file is not set, cannot be read or holds no such key.
     */
    public static PublicKey getPublicKeyFromFile(String fileName) throws EncryptionException {
        if (fileName == null) {
            throw new EncryptionException("No public key file is set", null);
        }
        try {
            String pem = new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.US_ASCII);
            String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            return KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            throw new EncryptionException("Cannot read public key file " + fileName, e);
        }
    }

    /**
     * @param data byte[]: bytes to encrypt.
     * @param key PublicKey: key to encrypt under.
     * @param algorithm String: javax.crypto.Cipher transformation.
     * @return the ciphertext.
     * @throws EncryptionException if the algorithm is unknown or encryption fails.
     */
    public static byte[] encrypt(byte[] data, PublicKey key, String algorithm)
            throws EncryptionException {
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new EncryptionException("Cannot encrypt with " + algorithm, e);
        }
    }
}
