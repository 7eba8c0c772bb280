package com.talvavik.stroboscopiccard.app.mine.been;

/**
 * The proof last sent for a personal or company approval.
 */
public class ApproveInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * URL of the proof image.
         */
        private String file;
        /**
         * Kind of proof: 0 名片, 1 证件照片, 2 工牌照片, 3 企业邮箱 (personal); 4, 5 (company).
         */
        private int type;

        public String getFile() {
            return file;
        }

        public int getType() {
            return type;
        }
    }
}
