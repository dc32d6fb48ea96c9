/*
 * Holds two static language tables, the supported language tags and a map from a language code to
 * a locale string. Both are filled once in the static initializer, and the class is abstract, so
 * it cannot be instantiated directly.
 */
package app.settings2;

import java.util.HashMap;

public abstract class LocaleMappings {
    public static final String[] SUPPORTED_LANGUAGES;
    public static final HashMap LANGUAGE_MAP;

    static {
        // The _# entries follow Locale.toString output for a locale with a script, such as
        // zh_HK_#Hans.
        SUPPORTED_LANGUAGES = new String[]{"de", "es", "fr", "ja", "pt_BR", "zh_CN", "zh_SG_#Hans", "zh_MO_#Hans", "zh_HK_#Hans"};
        LANGUAGE_MAP = new HashMap();
        LANGUAGE_MAP.put("de", "de_DE");
        LANGUAGE_MAP.put("es", "es_ES");
        LANGUAGE_MAP.put("fr", "fr_FR");
        LANGUAGE_MAP.put("ja", "jp_JP");
        LANGUAGE_MAP.put("pt", "br_PT");
        LANGUAGE_MAP.put("zh", "zh_CN");
        LANGUAGE_MAP.put("en", "en_GB");
    }
}
