/*
 * Gson model of a failed reply; meta is the only field, and its MetaBean carries the success flag
 * and the message to show.
 */
package com.dramevo.literacyxxb.bean;

/**
 * HTTP 错误返回体 {"meta":{"success":false,"message":"…"}}
 */
public class ErrorsBean {
    private MetaBean meta;

    public MetaBean getMeta() {
        return meta;
    }

    public void setMeta(MetaBean meta) {
        this.meta = meta;
    }

    public static class MetaBean {
        /**
         * Stays false when the key is absent, which reads the same as an explicit failure.
         */
        private boolean success;
        private String message;

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
