package com.talvavik.stroboscopiccard.app.homepager.been;

import java.io.Serializable;
import java.util.List;

/**
 * The list of panorama (stroboscopic) images in the material library.
 */
public class SportImage {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<MaterialBean> material;

        public List<MaterialBean> getMaterial() {
            return material;
        }

        /**
         * One material; returned to the group editor in an Intent.
         */
        public static class MaterialBean implements Serializable {

            private String id;
            private String title;
            private String sceneCoverPath;
            /**
             * Client-side only: 1 not selected, 2 selected for deletion.
             */
            private int isSelect = 1;
            /**
             * Client-side only: true when the material is already in the group and may not be picked.
             */
            private boolean canChoose;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getSceneCoverPath() {
                return sceneCoverPath;
            }

            public int getIsSelect() {
                return isSelect;
            }

            public void setIsSelect(int isSelect) {
                this.isSelect = isSelect;
            }

            public boolean isCanChoose() {
                return canChoose;
            }

            public void setCanChoose(boolean canChoose) {
                this.canChoose = canChoose;
            }
        }
    }
}
