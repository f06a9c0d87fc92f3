package logging;

import support.BaseSupport;

import java.io.File;

public class LogPaths extends BaseSupport {

    /**
     * Collection of directories used to store and process debug logs and other
     * logs.
     */
    public static class LogDirs
    {
        /**
         * Every path below starts with the separator and extends this base, so all log directories
         * stay under one root.
         */
        public static final String BASE_DIR = File.separator + "hianalytics" + File.separator + "applog";
        
        /**
         * Debug logs go here; the zip folders below are siblings under the same base.
         */
        public static final String LOG_DIR = BASE_DIR + File.separator + "logs";
        
        public static final String ZIP_DIR = BASE_DIR + File.separator + "logzips";
        
        public static final String BIG_ZIP_DIR = BASE_DIR + File.separator + "bigzip";
    }
}
