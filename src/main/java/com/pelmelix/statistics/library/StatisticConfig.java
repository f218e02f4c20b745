/*
 * Holds the library's upload settings in static fields that other classes read directly. Building
 * a config through the nested Builder overwrites those statics, so the most recently built config
 * is the one in effect, whichever instance is later passed around.
 */
package com.pelmelix.statistics.library;

public class StatisticConfig {

    private static final int DEFAULT_UPLOAD_SIZE_COUNT = 10;

    /**
     * Stays null until a config is built.
     */
    public static String mHostUrl;
    public static String mProjectId;
    //true:JSON   false:ProtoBuf
    public static boolean mUploadByJson = false;

    //Limit the number of upload bars(less than 10 not work)
    public static int mUploadSizeCount;

    /**
     * Copies the builder's values into the shared statics.
     */
    private StatisticConfig(Builder builder) {
        mHostUrl = builder.mHostUrl;
        mProjectId = builder.mProjectId;
        mUploadByJson = builder.mUploadByJson;
        mUploadSizeCount = builder.mUploadSizeCount;

        // Clamps the threshold to at least 10: an unset count of 0 becomes 10, and 25 stays 25.
        if (mUploadSizeCount < DEFAULT_UPLOAD_SIZE_COUNT) {
            mUploadSizeCount = DEFAULT_UPLOAD_SIZE_COUNT;
        }
    }

    public static Builder Builder() {
        return new Builder();
    }

    public static class Builder {
        private String mHostUrl = "";
        private String mProjectId = "";
        /**
         * Left unset, this is false, which selects ProtoBuf.
         */
        private boolean mUploadByJson;
        private int mUploadSizeCount;

        public Builder() {
        }

        public Builder setHostUrl(String url) {
            this.mHostUrl = url;
            return this;
        }

        public Builder setProjectId(String projectId) {
            this.mProjectId = projectId;
            return this;
        }

        public Builder setUploadSizeCount(int count) {
            this.mUploadSizeCount = count;
            return this;
        }

        public Builder setUploadByJson(boolean isUseJson) {
            this.mUploadByJson = isUseJson;
            return this;
        }

        public StatisticConfig build() {
            return new StatisticConfig(this);
        }
    }


}
