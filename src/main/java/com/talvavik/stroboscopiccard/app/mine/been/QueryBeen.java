/*
 * Holds a response with a message, an untyped error and a nested DataBean. The DataBean describes
 * one generated item: an id, a success flag, progress given as strings, a name, a message and a
 * thumbnail save path. Both classes only store and return their fields.
 */
package com.talvavik.stroboscopiccard.app.mine.been;

public class QueryBeen {

    private String message;
    private DataBean data;
    /**
     * Typed as Object, so it holds whatever value is assigned; a caller must check its runtime
     * type before casting.
     */
    private Object error;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public Object getError() {
        return error;
    }

    public void setError(Object error) {
        this.error = error;
    }

    /**
     * Static, so a DataBean can be created and filled without an enclosing QueryBeen.
     */
    public static class DataBean {

        private String dataId;
        /**
         * A boolean field, so it reads false until it is set.
         */
        private boolean succeed;
        /**
         * Progress values are Strings, like totalBytes and bytesWritten, so arithmetic needs
         * parsing, and a null or non-numeric value must be handled by the caller.
         */
        private String percentage;
        private String genItemName;
        private String totalBytes;
        private String bytesWritten;
        private String message;
        private String thumbSavePath;

        public String getGenItemName() {
            return genItemName;
        }

        public void setGenItemName(String genItemName) {
            this.genItemName = genItemName;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getTotalBytes() {
            return totalBytes;
        }

        public void setTotalBytes(String totalBytes) {
            this.totalBytes = totalBytes;
        }

        public String getBytesWritten() {
            return bytesWritten;
        }

        public void setBytesWritten(String bytesWritten) {
            this.bytesWritten = bytesWritten;
        }

        public String getPercentage() {
            return percentage;
        }

        public void setPercentage(String percentage) {
            this.percentage = percentage;
        }

        public boolean isSucceed() {
            return succeed;
        }

        public void setSucceed(boolean succeed) {
            this.succeed = succeed;
        }

        public String getDataId() {
            return dataId;
        }

        public void setDataId(String dataId) {
            this.dataId = dataId;
        }

        public String getThumbSavePath() {
            return thumbSavePath;
        }

        public void setThumbSavePath(String thumbSavePath) {
            this.thumbSavePath = thumbSavePath;
        }
    }
}
