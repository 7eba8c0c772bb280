/*
 * Holds the customer service number, read from the "personal_tailor" field of the response's data
 * object as a plain string.
 */
package com.talvavik.stroboscopiccard.app.homepager.been;

/**
 * The customer service number (piece "personal_tailor").
 */
public class Phone {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String personal_tailor;

        public String getPersonal_tailor() {
            return personal_tailor;
        }
    }
}
