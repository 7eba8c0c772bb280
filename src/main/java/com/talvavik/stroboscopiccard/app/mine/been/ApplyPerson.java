/*
 * Models a reply whose data.name_list lists the people who signed up for a reward, each with
 * portrait, name, company, job, phone and email. The classes only have getters, so nothing here
 * sets a field, and unset fields read as null. PersonCard.CardsBean reuses the row type by
 * extending it.
 */
package com.talvavik.stroboscopiccard.app.mine.been;

import java.io.Serializable;
import java.util.List;

/**
 * The people who signed up for a reward.
 */
public class ApplyPerson {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<NameListBean> name_list;

        /**
         * Returns the list itself, not a copy, and null when it was never set.
         */
        public List<NameListBean> getName_list() {
            return name_list;
        }

        /** A person's row: also the base of the card-case, search and friend-request rows (same fields). */
        public static class NameListBean implements Serializable {

            private String head_portrait;
            private String full_name;
            private String company;
            private String job;
            private String phone;
            private String email;

            public String getHead_portrait() {
                return head_portrait;
            }

            public String getFull_name() {
                return full_name;
            }

            public String getCompany() {
                return company;
            }

            public String getJob() {
                return job;
            }

            public String getPhone() {
                return phone;
            }

            public String getEmail() {
                return email;
            }
        }
    }
}
