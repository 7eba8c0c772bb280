/*
 * Models a page of the user's panorama works as data.panorama, each row with id, title, thumbnail
 * and comment, collection and view counts. Besides these fields, each row keeps a client-side
 * selection flag. That flag is the only field with a setter, so a list can mark works for deletion
 * without another object.
 */
package com.talvavik.stroboscopiccard.app.mine.been;

import java.util.List;

/**
 * The list of the user's panorama works.
 */
public class ImageProductionList {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<PanoramaBean> panorama;

        public List<PanoramaBean> getPanorama() {
            return panorama;
        }

        public static class PanoramaBean {

            private String id;
            private String title;
            private String thumb;
            private int comment;
            private int collection;
            private int pageViews;
            /**
             * Client-side only: 1 not selected, 2 selected for deletion.
             */
            private int isSelectType = 1;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getThumb() {
                return thumb;
            }

            public int getComment() {
                return comment;
            }

            public int getCollection() {
                return collection;
            }

            public int getPageViews() {
                return pageViews;
            }

            public int getIsSelectType() {
                return isSelectType;
            }

            public void setIsSelectType(int isSelectType) {
                this.isSelectType = isSelectType;
            }
        }
    }
}
