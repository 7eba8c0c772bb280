/*
 * Models the reply for one panorama work: title and description, the place as province, city,
 * district and lat/lng, an autorotate string, four settings blocks and the list of pictures. The
 * settings blocks extend HashMap<String, Object>, so whatever keys they hold are kept without a
 * fixed shape. Every field is read through a getter, and nothing here sets one.
 */
package com.talvavik.stroboscopiccard.app.mine.been;

import java.io.Serializable;
import java.util.List;

/**
 * The detail of one panorama work.
 */
public class ImageProductionDetail {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String title;
        private String desc;
        private String province;
        private String city;
        private String district;
        /**
         * These are primitives, so an absent value reads as 0.0, not null.
         */
        private double lat;
        private double lng;
        private HotspotBean hotspot;
        /**
         * Held as a String, not a boolean or number, and returned exactly as given.
         */
        private String autorotate;
        private AngleOfViewBean angle_of_view;
        private SoundBean sound;
        private VoiceBean voice;
        /**
         * getMaterial returns this list itself, not a copy, or null if it was never set.
         */
        private List<MaterialBean> material;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getDistrict() {
            return district;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public HotspotBean getHotspot() {
            return hotspot;
        }

        public String getAutorotate() {
            return autorotate;
        }

        public AngleOfViewBean getAngle_of_view() {
            return angle_of_view;
        }

        public SoundBean getSound() {
            return sound;
        }

        public VoiceBean getVoice() {
            return voice;
        }

        public List<MaterialBean> getMaterial() {
            return material;
        }

        // The next four are only kept by the editor and sent back as they came; none of their members is read.
        public static class HotspotBean extends java.util.HashMap<String, Object> {
        }

        /**
         * Each map is empty until filled. Its values are untyped Objects, so reading one needs a
         * cast where it is used.
         */
        public static class AngleOfViewBean extends java.util.HashMap<String, Object> {
        }

        public static class SoundBean extends java.util.HashMap<String, Object> {
        }

        public static class VoiceBean extends java.util.HashMap<String, Object> {
        }

        /**
         * One picture of the work; the list is passed on in a Bundle.
         */
        public static class MaterialBean implements Serializable {

            private String id;
            private String title;
            private String thumb;

            /**
             * All three fields are Strings and read as null when unset.
             */
            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getThumb() {
                return thumb;
            }
        }
    }
}
