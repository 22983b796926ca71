package com.soltevo.smvi.security;

import com.soltevo.common.encryption.Encryption;
import com.soltevo.common.encryption.EncryptionException;
import com.soltevo.common.logging.NALogger;
import com.soltevo.common.util.ConfigBundle;
import com.soltevo.common.util.StringUtils;
import com.soltevo.smvi.CommonMsgKey;
import com.soltevo.smvi.common.CommonConstants;

import java.io.IOException;
import java.security.PublicKey;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.commons.codec.binary.Hex;
import org.apache.wss4j.common.ext.WSPasswordCallback;

/**
 * Supplies the WS-Security password for the outgoing username token. The password is sent as
 * hex-encoded ciphertext under the configured public key, not as plain text.
 */
public class ClientPasswordHandler implements CallbackHandler {
    private static final NALogger LOGGER = NALogger.getLogger(ClientPasswordHandler.class);
    private String password;
    private ConfigBundle configuration;

    /**
     * Default constructor.
     */
    public ClientPasswordHandler() {
        LOGGER.debug("ClientPasswordHandler:constructor is called:**** ");
        LOGGER.internal("ClientPasswordHandler:constructor is called :**** ");
        // A handler built this way has no configuration, so handle() throws IOException until
        // setConfiguration() is called. Any token it fills gets an empty password.
        setPassword(null);
    }

    /**
     * Constructor that takes a password and configuration.
     * 
     * @param password String: password being passed.
     * @param configuration ConfigBundle being passed.
     */
    public ClientPasswordHandler(String password, ConfigBundle configuration) {
        setPassword(password);
        LOGGER.debug("ClientPasswordHandler:password value is :**** ");
        LOGGER.internal("ClientPasswordHandler:password value is :**** ");
        setConfiguration(configuration);
    }

    @Override
    public void handle(Callback[] callbacks) throws IOException,
            UnsupportedCallbackException {
        LOGGER.debug("ClientPasswordHandler:handle is called:**** ");
        LOGGER.internal("ClientPasswordHandler:handle is called :**** ");
        // The key file and algorithm both come from the configuration, so nothing can be encrypted
        // without it.
        if (null == getConfiguration()) {
            throw new IOException(
                    LOGGER.error(CommonMsgKey.SECURITY_USER_AUTHENTICATION_ERROR_CONFIGURATION_NOT_SET));
        }
        WSPasswordCallback pc = (WSPasswordCallback) callbacks[0];
        String publicKeyFile = CommonConstants.SERVICE_AUTHENTICATION_PUBLIC_KEY
                .lookup(getConfiguration());
        String algorithm = CommonConstants.SERVICE_AUTHENTICATION_ALGORITHM
                .lookup(getConfiguration());
        try {
            // The key file is read on every callback, so a replaced key file takes effect on the
            // next request without rebuilding the handler.
            PublicKey key = Encryption.getPublicKeyFromFile(publicKeyFile);
            // A null or empty password stays an empty string, and encryption is skipped for it.
            String encoded = "";
            // Need to take care of null password string.
            if (!StringUtils.isEmpty(getPassword())) {
                // UTF-8 bytes, not characters, are encrypted, so a character such as 'é'
                // contributes two bytes.
                byte[] encrypted = Encryption.encrypt(getPassword().getBytes(
                        "UTF-8"), key, algorithm);
                // Hex doubles the length: a 256-byte ciphertext becomes 512 characters.
                encoded = new String(Hex.encodeHex(encrypted));
            }
            // The identifier is the user that the token names, the one the proxy was built for.
            LOGGER.debug("ClientPasswordHandler:pc.getIdentifier() value is :**** "
                    + pc.getIdentifier());
            pc.setPassword(encoded);
            LOGGER.debug("ClientPasswordHandler:password value is :**** ");
            LOGGER.internal("ClientPasswordHandler:password value is :**** ");
            return;
        } catch (EncryptionException e) {
            // The key file path and algorithm go into the message so that a bad file can be told
            // apart from an unsupported algorithm. Callers see IOException, the checked type
            // CallbackHandler allows.
            throw new IOException(
                    LOGGER.error(CommonMsgKey.SECURITY_USER_AUTHENTICATION_ERROR_ENCRYPTION_ERROR,
                            e, new Object[] { publicKeyFile, algorithm }));
        }
    }

    /**
     * Retrieve the password.
     * 
     * @return String: password associated with this handler.
     */
    protected String getPassword() {
        return password;
    }

    /**
     * Sets the password.
     * 
     * @param password String: password to set.
     */
    protected void setPassword(String password) {
        this.password = password;
    }

    /**
     * Retrieve the configuration.
     * 
     * @return ConfigBundle: configuration associated with this handler.
     */
    protected ConfigBundle getConfiguration() {
        return configuration;
    }

    /**
     * Set the configuration to use.
     * 
     * @param configuration ConfigBundle: configuration to set.
     */
    protected void setConfiguration(ConfigBundle configuration) {
        this.configuration = configuration;
    }

    /**
     * Keep the password masked, because ServiceClient logs this handler through string
     * concatenation.
     */
    @Override
    public String toString() {
        return "ClientPasswordHandler [password=****]";
    }
}
