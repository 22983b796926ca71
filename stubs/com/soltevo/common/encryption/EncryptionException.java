package com.soltevo.common.encryption;

/**
 * Stand-in for the maker's common library, which is not served: a failure to read a key or to
 * encrypt.
 */
public class EncryptionException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * @param message String: what failed.
     * @param cause Throwable: the underlying failure; may be null.
     */
    public EncryptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
