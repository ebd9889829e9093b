package com.priviren.xcloud.model.enumType;

import java.util.Locale;

/**
 * Codes shared by the whole app.
 */
public class CommonCode {

    /** The phone's current network. */
    public enum NetworkType {
        WIFI, GPRS, NONE
    }

    /** A language of the app's pages, by its ISO 639 code. */
    public enum Language {
        EN("en");

        private String code;

        Language(String code) {
            this.code = code;
        }

        /** The language of the locale, or null when the app has no page in it. */
        public static Language getLanguageByLocal(Locale locale) {
            if (locale == null) {
                return null;
            }
            for (Language language : values()) {
                if (language.code.equalsIgnoreCase(locale.getLanguage())) {
                    return language;
                }
            }
            return null;
        }
    }

    /** What XCloudAPI.connectInfoLocal reports about the local connection. */
    public enum ConnInfoOperationCode {
        CONN_PROTOCAL_TYPE
    }

    /** Answer of a LAN device connect. */
    public enum LanConnectResult {
        SUCCESS_USER_MAPPING
    }
}
