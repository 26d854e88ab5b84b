/*
 * Maps the device locale to one of eight supported languages and builds server and asset URLs from
 * it. getCurrentLanguage reads the ISO-3 code of the app context's locale and matches substrings,
 * falling back to English. toLanguage converts the result to the two-letter codes that the locale
 * query and the bingo-card file name use.
 */
package com.bridania.master.util;

import android.content.res.Configuration;

import com.bridania.master.settings.AppSettings;

public class LocaleHelper {

    /**
     * These codes are what the query parameter and the localized file suffix contain.
     */
    public enum Language {
        ENGLISH("en"),
        CROATIAN("cr"),
        SPANISH("es"),
        PORTUGUESE("pt"),
        GERMAN("de"),
        FRENCH("fr"),
        FINNISH("fi"),
        CHINESE("zh");

        public String code;

        Language(String code) {
            this.code = code;
        }
    }

    public enum Iso3Language {
        ENGLISH("eng"),
        CROATIAN("hrv"),
        SPANISH("spa"),
        PORTUGUESE("por"),
        GERMAN("deu"),
        FRENCH("fra"),
        FINNISH("fin"),
        CHINESE("zho");

        public String code;

        Iso3Language(String code) {
            this.code = code;
        }
    }

    public static final String TAG = LocaleHelper.class.getSimpleName();

    /**
     * Checks run in order and the first match wins; any unmatched locale, for example "jpn",
     * becomes ENGLISH.
     */
    public static Iso3Language getCurrentLanguage() {
        Configuration config = AppContext
                .appContext
                .getResources()
                .getConfiguration();
        String lang = config.locale.getISO3Language();

        // Also accepts "esp", so Spanish matches either form.
        if (lang.contains("esp") || lang.contains("spa")) {
            return Iso3Language.SPANISH;
        } else if (lang.contains("hrv")) {
            return Iso3Language.CROATIAN;
        } else if (lang.contains("por")) {
            return Iso3Language.PORTUGUESE;
        } else if (lang.contains("deu")) {
            return Iso3Language.GERMAN;
        } else if (lang.contains("fra")) {
            return Iso3Language.FRENCH;
        } else if (lang.contains("zho")) {
            return Iso3Language.CHINESE;
        } else if (lang.contains("fin")) {
            return Iso3Language.FINNISH;
        }

        return Iso3Language.ENGLISH;
    }

    /**
     * Every constant has its own case, so the final return only acts as a required fallback for
     * the compiler.
     */
    private static Language toLanguage(Iso3Language lang) {
        switch (lang) {
            case CROATIAN:
                return Language.CROATIAN;
            case SPANISH:
                return Language.SPANISH;
            case PORTUGUESE:
                return Language.PORTUGUESE;
            case ENGLISH:
                return Language.ENGLISH;
            case GERMAN:
                return Language.GERMAN;
            case FRENCH:
                return Language.FRENCH;
            case CHINESE:
                return Language.CHINESE;
            case FINNISH:
                return Language.FINNISH;
        }
        return Language.ENGLISH;
    }

    /**
     * Every language produces the same "?loc=" form, for example "?loc=de" for German, so the
     * empty-string return is never reached.
     */
    public static String getLocaleQuery() {
        Language language = toLanguage(LocaleHelper.getCurrentLanguage());
        switch (language) {
            case CROATIAN:
                return "?loc=" + language.code;
            case PORTUGUESE:
                return "?loc=" + language.code;
            case SPANISH:
                return "?loc=" + language.code;
            case ENGLISH:
                return "?loc=" + language.code;
            case GERMAN:
                return "?loc=" + language.code;
            case FRENCH:
                return "?loc=" + language.code;
            case CHINESE:
                return "?loc=" + language.code;
            case FINNISH:
                return "?loc=" + language.code;
        }
        return "";
    }

    /**
     * For example, a base URL of B and app id 7 give B/api/Fest.svc/packages/7.
     */
    public static String getPackagesUrl() {
        String host = AppSettings.getInstance().getBaseUrl();

        return host + "/api/Fest.svc/packages/" + AppSettings.getInstance().getAppId();
    }

    /**
     * When localization is enabled, the language code is appended to the file name; for German
     * this gives photo_bingo_cards_de.json inside the configured asset folder.
     */
    public static String getBingoCardsUrl() {
        Language language = toLanguage(LocaleHelper.getCurrentLanguage());
        String fileStem = "photo_bingo_cards";
        if (AppSettings.getInstance().isLocalized()) {
            fileStem += "_" + language.code;
        }

        String folder = AppSettings.getInstance().getAssetFolder();
        return "http://assets.cdn.example/festapp/"
                + folder + "/"
                + fileStem
                + ".json";
    }

}
