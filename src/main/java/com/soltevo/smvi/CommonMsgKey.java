package com.soltevo.smvi;

import com.soltevo.common.logging.MsgKey;

/**
 * Messages that this library logs, with their text.
 */
public enum CommonMsgKey implements MsgKey {
    /** The password handler has no configuration. */
    SECURITY_USER_AUTHENTICATION_ERROR_CONFIGURATION_NOT_SET(
            "User authentication failed: the password handler has no configuration"),
    /** The password could not be encrypted; takes the key file and the algorithm. */
    SECURITY_USER_AUTHENTICATION_ERROR_ENCRYPTION_ERROR(
            "User authentication failed: cannot encrypt the password with public key file '%s'"
                    + " and algorithm '%s'");

    private final String message;

    CommonMsgKey(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
