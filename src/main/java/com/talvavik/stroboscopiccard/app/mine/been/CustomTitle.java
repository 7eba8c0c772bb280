/*
 * Carries the suggested group names as data.title, a plain string list read through
 * getData().getTitle(); both levels stay null unless filled.
 */
package com.talvavik.stroboscopiccard.app.mine.been;

import java.util.List;

/**
 * The suggested group names.
 */
public class CustomTitle {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<String> title;

        public List<String> getTitle() {
            return title;
        }
    }
}
