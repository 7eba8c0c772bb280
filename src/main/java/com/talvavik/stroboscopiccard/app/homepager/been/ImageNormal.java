/*
 * Holds the plain background image list: each record has a server id and a path, plus a selection
 * mark that is set only on the client.
 */
package com.talvavik.stroboscopiccard.app.homepager.been;

import java.util.List;

/**
 * The list of plain background images.
 */
public class ImageNormal {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<RecordsBean> records;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public static class RecordsBean {

            private String id;
            private String path;
            /**
             * Client-side only: 1 not selected, 2 selected for deletion.
             */
            private int isSelect = 1;

            public String getId() {
                return id;
            }

            public String getPath() {
                return path;
            }

            public int getIsSelect() {
                return isSelect;
            }

            /**
             * Any int is stored as given; only 1 and 2 have the meaning described at the field,
             * and a new record starts at 1.
             */
            public void setIsSelect(int isSelect) {
                this.isSelect = isSelect;
            }
        }
    }
}
