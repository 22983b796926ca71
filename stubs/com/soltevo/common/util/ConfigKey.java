package com.soltevo.common.util;

import java.util.function.Function;

/**
 * Stand-in for the maker's common library, which is not served: a typed setting, read from a
 * ConfigBundle under its name.
 *
 * @param <T> the setting's type
 */
public final class ConfigKey<T> {
    private final String name;
    private final T defaultValue;
    private final Function<String, T> converter;

    /**
     * @param name String: name of the setting in the bundle.
     * @param defaultValue T: value when the bundle has none; may be null.
     * @param converter Function: turns the bundle's text into the setting's type.
     */
    public ConfigKey(String name, T defaultValue, Function<String, T> converter) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.converter = converter;
    }

    /**
     * @param config ConfigBundle: the settings to read.
     * @return the bundle's value converted to the setting's type, or the default when it has none.
     */
    public T lookup(ConfigBundle config) {
        String value = config.getProperty(name);
        return value == null ? defaultValue : converter.apply(value);
    }
}
