/*
 * Holds the SDK's settings in static fields that init sets and the getters read; before init they
 * are null. The server URL is built at each call, so the system property can override the host
 * even after init.
 */
package com.bralatix.telematics.data;

import android.content.Context;

/**
 * The SDK's settings, set once by TelematicsCore.initalise.
 */
public class StaticConfig {
    /** A system property that, when set, replaces the server's base URL (e.g. http://127.0.0.1:8080). */
    public static final String SERVER_PROPERTY = "telematics.server";

    public enum BuildType {
        PRODUCTION, DEVELOPMENT
    }

    private static String apiHost;
    private static String appToken;
    private static Class<?> notificationStartClass;

    public static void init(Context context, BuildType buildType, String apiHost, String appToken,
            Class<?> notificationStartClass, String debugLogFileName) {
        StaticConfig.apiHost = apiHost;
        StaticConfig.appToken = appToken;
        StaticConfig.notificationStartClass = notificationStartClass;
    }

    /** https://apiHost, unless the system property telematics.server is set; read at each request. */
    public static String getServerUrl() {
        return System.getProperty(SERVER_PROPERTY, "https://" + apiHost);
    }

    public static String getAppToken() {
        return appToken;
    }

    public static Class<?> getNotificationStartClass() {
        return notificationStartClass;
    }
}
