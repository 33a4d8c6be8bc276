/*
 * Holds shared constants: server base URLs, parts of file names, the database and preference
 * names, and the keys and codes used between activities, intents and broadcasts. The nested
 * classes only group names and hold no state. Values are compared only within their own group.
 * ResultCode and RequestCode both use 100 and 200 without clashing, because Android delivers
 * request and result codes as separate arguments.
 */
package org.teltevik.IntroGlobal.Common;

public class Constants {
    /**
     * Common builds file and folder names as VIDEO_FILE_NAME plus the lowercased ISO3 code, as in
     * intro_eng. It inserts LOW_URL into video URLs only below JELLY_BEAN. ISO3_KOREAN and
     * ISO3_ENGLISH use the same capitalization as the codes passed to those helpers.
     */
    public static final String
            VIDEO_FILE_NAME = "intro_",
            VIDEO_NAME_FILE_URL = "http://android1.intro-app.example/Intro/LangDisplay/",
            MAIN_TITLE_IMAGE_FILE_URL = "http://android1.intro-app.example/Intro/TopImg/",
            MAIN_TITLE_IMAGE_NAME = "bgtop_",
            VODM_URL = "http://vodm.intro-app.example/intro/",
            LANGUAGE_INFORMATION_URL = "http://android1.intro-app.example/Intro/T_LANG_INFO.json",
            INTRO_VERSION = "http://android1.intro-app.example/Intro/VersionCheck/",
            INTRO_GLOBAL_DB_NM = "introGlobal.db",
            LOW_URL = "/binder_low/",
            ISO3_KOREAN = "Kor",
            ISO3_ENGLISH = "Eng",
            INTRO_GLOBAL_PREFERENCES = "INTRO_GLOBAL_PREFERENCES";

    /**
     * These are inner classes, but Java allows static final compile-time constants in them, so
     * values are read as Constants.Activity.ResultCode.X without any instance.
     */
    public class Activity {
        /**
         * Returned through setResult. LANGUAGE_CHANGED comes from SelectLanguageAdapter and
         * LANGUAGE_ADDED from AddingLanguageAdapter.
         */
        public class ResultCode {
            public static final int LANGUAGE_CHANGED = 100;
            public static final int LANGUAGE_ADDED = 200;
            public static final int BACK_PRESSED = 300;
        }

        public class RequestCode {
            public static final int LANGUAGE_SELECTING_ACTIVITY = 100;
            public static final int LANGUAGE_ADDING_ACTIVITY = 200;
        }
    }

    public class Intent {
        /**
         * Each key's value equals its own name, so extras written and read through these fields
         * always match.
         */
        public class Extra {
            public static final String LANGUAGE_DATA = "LANGUAGE_DATA";
            public static final String ISO3_CODE = "ISO3_CODE";
            public static final String VIDEO_TITLES = "VIDEO_TITLES";
            public static final String IS_SUCCESSFUL = "IS_SUCCESSFUL";
            public static final String CURRENT_FILE_SIZE = "CURRENT_FILE_SIZE";
            public static final String VIDEO_COMPARING_RESULT = "VIDEO_COMPARING_RESULT";
            public static final String APP_VERSION_COMPARING_RESULT = "APP_VERSION_COMPARING_RESULT";
            public static final String AVAILABLE_STORAGE_MEMORY = "AVAILABLE_STORAGE_MEMORY";
            public static final String VIDEO_NUMBER = "VIDEO_NUMBER";
            public static final String DOWNLOAD_PROGRESS = "DOWNLOAD_PROGRESS";
            public static final String VIDEO_SIZE_OF_SERVER = "VIDEO_SIZE_OF_SERVER";
            public static final String IS_DOWNLOAD_SERVICE = "IS_DOWNLOAD_SERVICE";
            public static final String DOWNLOADING_RESULT = "DOWNLOADING_RESULT";
        }

        /**
         * Each action's value equals its field name, and code that needs to match an action must
         * use the same string.
         */
        public class Action {
            public static final String LANGUAGES_INFORMATION_READING_COMPLETE = "LANGUAGES_INFORMATION_READING_COMPLETE";
            public static final String LANGUAGE_TABLE_UPDATE_COMPLETE = "LANGUAGE_TABLE_UPDATE_COMPLETE";
            public static final String VIDEO_TITLE_DOWNLOAD_COMPLETE = "VIDEO_TITLE_DOWNLOAD_COMPLETE";
            public static final String MAIN_TOP_IMAGE_DOWNLOAD_COMPLETE = "MAIN_TOP_IMAGE_DOWNLOAD_COMPLETE";
            public static final String APP_VERSION_CHECK_COMPLETE = "APP_VERSION_CHECK_COMPLETE";
            public static final String VIDEO_VERSION_CHECK_COMPLETE = "VIDEO_VERSION_CHECK_COMPLETE";
            public static final String VIDEO_DOWNLOAD_COMPLETE = "VIDEO_DOWNLOAD_COMPLETE";
            public static final String UPDATE_PROGRESS = "UPDATE_PROGRESS";
        }
    }

    public class Preference {
        /**
         * Same text as Intent.Extra.ISO3_CODE, but it is used as a SharedPreferences key in
         * INTRO_GLOBAL_PREFERENCES, which is a separate store from intent extras.
         */
        public static final String ISO3_CODE = "ISO3_CODE";
    }

    /**
     * Every state has a distinct value, so a state read back from an int compares unambiguously.
     */
    public class FileState {
        public static final int LOADING = 0;
        public static final int EQUAL = 100;
        public static final int NEED_UPDATE = 200;
        public static final int NO_VIDEO_IN_DEVICE = 300;
        public static final int NO_VIDEO_IN_SERVER = 400;
        public static final int DOWNLOADING = 500;
        public static final int FAIL_TO_GET_DATA = 600;
    }
}
