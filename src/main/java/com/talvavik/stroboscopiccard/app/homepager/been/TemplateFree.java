package com.talvavik.stroboscopiccard.app.homepager.been;

import java.io.Serializable;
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
         * One template; passed to the preview in a Bundle. None of its members is read.
         */
        public static class ModelsBean implements Serializable {
        }
    }
}
