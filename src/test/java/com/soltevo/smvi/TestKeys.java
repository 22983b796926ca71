package com.soltevo.smvi;

import static org.junit.Assert.assertTrue;

import com.soltevo.common.util.ConfigBundle;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Hex;
import org.junit.rules.TemporaryFolder;

/**
 * A 2048-bit RSA key pair for the tests, its public key written as PEM into a temporary folder.
 */
public final class TestKeys {
    private static final KeyPair PAIR = generate();

    private TestKeys() {
    }

    private static KeyPair generate() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return settings whose public key file holds the public key.
     */
    public static ConfigBundle config(TemporaryFolder folder) throws Exception {
        File file = new File(folder.getRoot(), "public.pem");
        String pem = "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(PAIR.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----\n";
        Files.write(file.toPath(), pem.getBytes(StandardCharsets.US_ASCII));
        ConfigBundle config = new ConfigBundle();
        config.setProperty("smvi.authentication.public.key", file.getPath());
        return config;
    }

    /**
     * @return the UTF-8 text that the 512 hex characters encrypt under the public key.
     */
    public static String decrypt(String hex) throws Exception {
        assertTrue(hex, hex.matches("[0-9a-f]{512}"));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, PAIR.getPrivate());
        return new String(cipher.doFinal(Hex.decodeHex(hex)), StandardCharsets.UTF_8);
    }
}
