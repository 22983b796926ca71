package com.soltevo.common.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the maker's common library, which is not served: a logger that hands on to
 * java.util.logging.
 */
public final class NALogger {
    private final Logger logger;

    private NALogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * @param type Class: class whose name the logger takes.
     * @return a logger for that class.
     */
    public static NALogger getLogger(Class<?> type) {
        return new NALogger(Logger.getLogger(type.getName()));
    }

    /**
     * @param message String: message logged at debug (FINE) level.
     */
    public void debug(String message) {
        logger.fine(message);
    }

    /**
     * @param format String: message, formatted as String.format does when args are given.
     * @param args Object[]: arguments for the format.
     */
    public void internal(String format, Object... args) {
        logger.finest(() -> args.length == 0 ? format : String.format(format, args));
    }

    /**
     * @param key MsgKey: message to log at error level.
     * @return the message text.
     */
    public String error(MsgKey key) {
        return error(key, null, new Object[0]);
    }

    /**
     * @param key MsgKey: message to log at error level.
     * @param cause Throwable: cause logged with the message; may be null.
     * @param args Object[]: arguments filled into the message text.
     * @return the message text with its arguments filled in.
     */
    public String error(MsgKey key, Throwable cause, Object[] args) {
        String message = String.format(key.getMessage(), args);
        logger.log(Level.SEVERE, message, cause);
        return message;
    }
}
