package com.pelderex.serverrequest;

/**
 * Addresses of the management server, all built on the Java system property pb510.server
 * (scheme, host and port, no trailing slash), by default the loopback address http://127.0.0.1:8110.
 * They are read when the class initialises; reload() builds them again after the property changed.
 */
public class SendRequest {

    public static final String SERVER_PROPERTY = "pb510.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8110";

    public static String DEVICE_REGISTRATION_WITHOUT_OTP;
    public static String UPDATE_CLIENT_URL;
    public static String KEYROTATION_CLIENT_URL;
    public static String DIAGNOSTIC_REPORT;
    public static String SAFETYNET_REQUEST_URL;

    static {
        reload();
    }

    public static void reload() {
        String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        DEVICE_REGISTRATION_WITHOUT_OTP = server + "/pb510/registration";
        UPDATE_CLIENT_URL = server + "/pb510/update";
        KEYROTATION_CLIENT_URL = server + "/pb510/keyrotation";
        DIAGNOSTIC_REPORT = server + "/pb510/diagnostic";
        SAFETYNET_REQUEST_URL = server + "/pb510/safetynet";
    }
}
