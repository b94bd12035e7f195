/*
 * Immutable logging settings built with the nested Builder: set a tag and whether logs are
 * printed, then call builder() to copy them into final fields.
 */
package com.syremex.utils;

public class LogConfiguration {

    public final String logTag;
    public final boolean isShowLog;

    public LogConfiguration(final Builder builder) {
        logTag = builder.logTag;
        isShowLog = builder.isShowLog;
    }

    /**
     * Any setter that is skipped keeps its default: tag "fzbx" and logging off.
     */
    public static class Builder {
        /** 日志标签 */
        private String logTag = "fzbx";
        /** 是否打印日志 */
        private boolean isShowLog = false;

        public Builder logTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        public Builder isShowLog(boolean isShowLog) {
            this.isShowLog = isShowLog;
            return this;
        }

        /**
         * Each call creates a new configuration from the builder's current values, so the builder
         * can be changed and used again.
         */
        public LogConfiguration builder() {
            return new LogConfiguration(this);
        }
    }
}
