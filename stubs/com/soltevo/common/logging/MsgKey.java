package com.soltevo.common.logging;

/**
 * Stand-in for the maker's common library, which is not served: a key for a logged message.
 */
public interface MsgKey {
    /**
     * @return the message text, with String.format placeholders for its arguments.
     */
    String getMessage();
}
