/*
 * Tests ClientPasswordHandler against the RSA key pair in TestKeys, whose public key file sits in
 * the class-wide temporary folder. A set password must come back from the callback as hex
 * ciphertext that the private key decrypts to the original. An empty or null password must come
 * back as "". Each failure must surface as an IOException whose message names what failed.
 */
package com.soltevo.smvi.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.soltevo.common.util.ConfigBundle;
import com.soltevo.smvi.CommonMsgKey;
import com.soltevo.smvi.TestKeys;

import java.io.IOException;

import javax.security.auth.callback.Callback;

import org.apache.wss4j.common.ext.WSPasswordCallback;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClientPasswordHandlerTest {
    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    /**
     * Runs one USERNAME_TOKEN callback for "user" through the handler and returns whatever
     * password the handler left on it.
     */
    private static String handle(ClientPasswordHandler handler) throws Exception {
        WSPasswordCallback callback = new WSPasswordCallback("user", WSPasswordCallback.USERNAME_TOKEN);
        handler.handle(new Callback[] { callback });
        return callback.getPassword();
    }

    @Test
    public void passwordBecomesHexCiphertextAndStaysMasked() throws Exception {
        // The accented character makes the round trip check the text encoding too, since
        // TestKeys.decrypt reads the plaintext as UTF-8.
        ClientPasswordHandler handler = new ClientPasswordHandler("sécret", TestKeys.config(FOLDER));
        assertEquals("sécret", TestKeys.decrypt(handle(handler)));
        assertFalse(handler.toString().contains("sécret"));
    }

    @Test
    public void emptyOrNullPasswordIsSentEmptyWithoutEncryption() throws Exception {
        ConfigBundle config = TestKeys.config(FOLDER);
        // Any attempt to encrypt would fail with this cipher name, so the passing assertions show
        // that empty and null passwords skip encryption.
        config.setProperty("smvi.authentication.algorithm", "NoSuchCipher");
        assertEquals("", handle(new ClientPasswordHandler("", config)));
        assertEquals("", handle(new ClientPasswordHandler(null, config)));
    }

    @Test
    public void failuresBecomeIOExceptionsThatNameTheirCause() throws Exception {
        // The no-argument constructor leaves the handler without configuration, and that message
        // has no arguments, so it must match exactly.
        IOException e = assertThrows(IOException.class, () -> handle(new ClientPasswordHandler()));
        assertEquals(CommonMsgKey.SECURITY_USER_AUTHENTICATION_ERROR_CONFIGURATION_NOT_SET.getMessage(),
                e.getMessage());

        ConfigBundle config = TestKeys.config(FOLDER);
        String keyFile = config.getProperty("smvi.authentication.public.key");
        // The key file is valid, so only the unknown cipher can fail; both placeholders of the
        // encryption message must be filled.
        config.setProperty("smvi.authentication.algorithm", "NoSuchCipher");
        e = assertThrows(IOException.class, () -> handle(new ClientPasswordHandler("pw", config)));
        assertTrue(e.getMessage(), e.getMessage().contains(keyFile) && e.getMessage().contains("NoSuchCipher"));

        String missing = keyFile + ".missing";
        config.setProperty("smvi.authentication.public.key", missing);
        // Without the algorithm setting, the handler must report the default transformation; a
        // missing key file is reported through the same message.
        config.remove("smvi.authentication.algorithm");
        e = assertThrows(IOException.class, () -> handle(new ClientPasswordHandler("pw", config)));
        assertTrue(e.getMessage(), e.getMessage().contains(missing) && e.getMessage().contains("RSA/ECB/PKCS1Padding"));
    }
}
