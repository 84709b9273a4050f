/*
 * String constants used across the app: the preference file name and keys, a log tag, and the
 * filter and sort keys and values, grouped into nested classes by watch-face attribute. Tutorial
 * opens the preference file named by PREF_NAME and writes FIRST_START into it, and MapProcessor
 * logs under TAG.
 */
package dev.galrolor.corwfpro.utils;

public class Constants {
    public static final String DB_NAME = "CorWF";
    /**
     * Log tag that MapProcessor passes to Log.e.
     */
    public static final String TAG = "TAG";
    /**
     * Preference key that Tutorial.finishTutorial sets to false when the user completes the
     * tutorial.
     */
    public static final String FIRST_START = "firstStart";
    /**
     * Name of the SharedPreferences file that Tutorial opens in MODE_PRIVATE.
     */
    public static final String PREF_NAME = "watchFace_Pref";
    public static final String UPDATE_TIME = "updateTime";
    public static final String FAVORITE_ID_SET = "favoriteIdSet";
    public static final String FAVORITE_ID_MAP = "favoriteIdMap";
    public static final String INFO = "info";
    public static final String NEW_SET = "newSet";

    /**
     * SORT_BY is the key, and the other three strings are the values stored under it.
     */
    public static class Sort {
        public static final String SORT_BY = "sortBy";
        public static final String CREATE_DATE = "createDate";
        public static final String COUNT = "count";
        public static final String RANDOM = "random";
    }

    /**
     * LANGUAGE is the key, ALL_LANGUAGE is the value that selects no single language, and the rest
     * are two-letter codes.
     */
    public static class Language {
        public static final String LANGUAGE = "language";
        public static final String ALL_LANGUAGE = "allLanguage";
        public static final String RU = "ru";
        public static final String EN = "en";
        public static final String DE = "de";
        public static final String FR = "fr";
        public static final String ES = "es";
        public static final String IT = "it";
        public static final String PL = "pl";
        public static final String CZ = "cz";
        public static final String PT = "pt";
    }

    public static class HourType {
        public static final String HOUR_TYPE = "hoursType";
        public static final String HOUR_12 = "12h";
        public static final String HOUR_24 = "24h";
        public static final String HOUR_ALL = "hourAll";
    }

    /**
     * AM and PM hold the same strings as HourType.HOUR_12 and HOUR_24, so a value written through
     * one class compares equal to the matching constant of the other.
     */
    public static class Type {
        public static final String TYPE = "type";
        public static final String AM = "12h";
        public static final String PM = "24h";
        public static final String ALL_TYPE = "allType";
        public static final String ANALOG = "analog";
        public static final String DIGITAL = "digital";
    }

    /**
     * BLACK_BG and WHITE_BG hold the same strings as Frame.BLACK and Frame.WHITE, so only the key,
     * BACKGROUND or FRAME, tells which attribute a stored "black" or "white" belongs to.
     */
    public static class Background {
        public static final String BACKGROUND = "background";
        public static final String BLACK_BG = "black";
        public static final String WHITE_BG = "white";
        public static final String OTHER_BG = "other";
        public static final String ALL_BG = "all";
    }

    public static class Frame {
        public static final String FRAME = "frame";
        public static final String WHITE = "white";
        public static final String BLACK = "black";
        public static final String RED = "red";
        public static final String GREEN = "green";
    }

    public static class WFImage {
        public static final String CLOCK_NEW = "clock_new";
        public static final String CLOCK_SERIES_2_NEW = "clock_series_2_new";
        public static final String MODERN_SERIES_1_NEW = "modern_series_1_new";
        public static final String MODERN_SERIES_2_NEW = "modern_series_2_new";
    }
}
