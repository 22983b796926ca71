package com.soltevo.common.util;

import java.util.Properties;

/**
 * Stand-in for the maker's common library, which is not served: the settings a caller hands in.
 * Callers set or load them with Properties' own methods.
 */
public class ConfigBundle extends Properties {
    private static final long serialVersionUID = 1L;
}
