package com.talvavik.stroboscopiccard.app.homepager.been;

import java.io.Serializable;
import java.util.List;

/**
 * Where to buy the viewing device and the apps to download for it.
 */
public class ExplorerAndApk {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Passed to the download screen in a Bundle.
     */
    public static class DataBean implements Serializable {

        private String buy_url;
        private List<EquipmentBean> equipment;

        public String getBuy_url() {
            return buy_url;
        }

        public List<EquipmentBean> getEquipment() {
            return equipment;
        }

        public static class EquipmentBean implements Serializable {

            private String equipment;
            private String detail;
            private String equipment_logo;
            /**
             * Download URL of the Android app.
             */
            private String android;

            public String getEquipment() {
                return equipment;
            }

            public String getDetail() {
                return detail;
            }

            public String getEquipment_logo() {
                return equipment_logo;
            }

            public String getAndroid() {
                return android;
            }
        }
    }
}
