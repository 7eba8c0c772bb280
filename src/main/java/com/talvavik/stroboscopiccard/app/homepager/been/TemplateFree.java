/*
 * Holds the free card templates response: data wraps a list of templates, and each template is a
 * pair of id and model type.
 */
package com.talvavik.stroboscopiccard.app.homepager.been;

import java.util.List;

/**
 * The free card templates.
 */
public class TemplateFree {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ModelsBean> models;

        public List<ModelsBean> getModels() {
            return models;
        }

        /**
         * One template; its id and type go to the preview.
         */
        public static class ModelsBean {
            private String id;
            /**
             * Kept as a string, so any type value from the response passes through unchanged.
             */
            private String model_type;

            public String getId() {
                return id;
            }

            public String getModel_type() {
                return model_type;
            }
        }
    }
}
