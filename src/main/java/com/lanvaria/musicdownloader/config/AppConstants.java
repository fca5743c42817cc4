package com.lanvaria.musicdownloader.config;

public class AppConstants {

    /**
     * Address ("http://host:port") that every music web service is reached through. Null, the
     * default unless the "music.services.host" system property is set, keeps each service's real
     * address.
     */
    public static String SERVICE_HOST = System.getProperty("music.services.host");

    /**
     * Returns realUrl, or with SERVICE_HOST set, the same path and query on SERVICE_HOST.
     */
    public static String url(String realUrl) {
        return SERVICE_HOST == null ? realUrl : SERVICE_HOST + realUrl.replaceFirst("^https?://[^/]+", "");
    }

    public static class Jamendo {
        public static final String CLIENT_ID = "YOUR_JAMENDO_CLIENT_ID";
    }
}
