package com.soltevo.smvi.common;

import com.soltevo.common.util.ConfigKey;

/**
 * Settings read from a ConfigBundle, each with its name in the bundle and its default.
 */
public final class CommonConstants {
    /** Port of the services. */
    public static final ConfigKey<Integer> SERVICE_PORT = new ConfigKey<>(
            "smvi.service.port", 8144, Integer::valueOf);
    /** Whether the services are reached over TLS. */
    public static final ConfigKey<Boolean> HTTPS_SUPPORT = new ConfigKey<>(
            "smvi.service.https", true, Boolean::valueOf);
    /** Snap manager service address: {0} is the host, {1} the port. */
    public static final ConfigKey<String> SERVICE_URL = new ConfigKey<>(
            "smvi.service.url", "https://{0}:{1}/smvi/services/SnapManagerService", s -> s);
    /** Version service address: {0} is the host, {1} the port. */
    public static final ConfigKey<String> VERSION_SERVICE_URL = new ConfigKey<>(
            "smvi.version.service.url", "https://{0}:{1}/smvi/services/VersionService", s -> s);
    /** Internal hypervisor storage service address: {0} is the port. */
    public static final ConfigKey<String> INTERNAL_HVSS_SERVICE_URL = new ConfigKey<>(
            "smvi.internal.hvss.service.url",
            "https://localhost:{0}/smvi/services/InternalHyperVisorStorageService", s -> s);
    /** PEM file of the public key that the password is encrypted under; no default. */
    public static final ConfigKey<String> SERVICE_AUTHENTICATION_PUBLIC_KEY = new ConfigKey<>(
            "smvi.authentication.public.key", null, s -> s);
    /** javax.crypto.Cipher transformation that encrypts the password. */
    public static final ConfigKey<String> SERVICE_AUTHENTICATION_ALGORITHM = new ConfigKey<>(
            "smvi.authentication.algorithm", "RSA/ECB/PKCS1Padding", s -> s);

    private CommonConstants() {
    }
}
