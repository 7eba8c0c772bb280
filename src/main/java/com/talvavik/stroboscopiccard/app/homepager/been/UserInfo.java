/*
 * Holds the user-info response for the own card: identity, contact, company, location, chosen
 * template, card image and share URLs, and two verification states. It exposes getters only. The
 * keys match the fields of the local User, which also keeps the login state and the token.
 */
package com.talvavik.stroboscopiccard.app.homepager.been;

/**
 * The user-info response: the own card's data.
 */
public class UserInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Server-side id of the user, kept as a string, so no numeric checks apply.
         */
        private String uid;
        private String head_portrait;
        private String full_name;
        private String phone;
        private String email;
        private String weixin;
        private String company;
        private String company_address;
        /**
         * Primitive doubles read as 0.0 when unset, so an absent location cannot be told from 0,0.
         */
        private double lat;
        private double lng;
        private String province;
        private String city;
        private String district;
        private String company_logo;
        private String company_website;
        private String company_industry;
        private String department;
        private String job;
        /**
         * Template id and type of the card design; both are strings, so the type is not checked
         * against known values here.
         */
        private String model_id;
        private String model_type;
        private String card_img;
        /**
         * 0 未认证, 1 认证中, 2 已认证, 3 未通过.
         */
        private int personalAuth;
        /**
         * Company verification state as a plain int, 0 when unset.
         */
        private int companyAuth;
        /**
         * Two separate URL strings for the card, card_show_url and card_weixin_url, each returned
         * unchanged by its getter.
         */
        private String card_show_url;
        private String card_weixin_url;

        public String getUid() {
            return uid;
        }

        public String getHead_portrait() {
            return head_portrait;
        }

        public String getFull_name() {
            return full_name;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public String getWeixin() {
            return weixin;
        }

        public String getCompany() {
            return company;
        }

        public String getCompany_address() {
            return company_address;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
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

        public String getCompany_logo() {
            return company_logo;
        }

        public String getCompany_website() {
            return company_website;
        }

        public String getCompany_industry() {
            return company_industry;
        }

        public String getDepartment() {
            return department;
        }

        public String getJob() {
            return job;
        }

        public String getModel_id() {
            return model_id;
        }

        public String getModel_type() {
            return model_type;
        }

        public String getCard_img() {
            return card_img;
        }

        /**
         * Returns the raw state code; 0 also results when the response omits the field.
         */
        public int getPersonalAuth() {
            return personalAuth;
        }

        public int getCompanyAuth() {
            return companyAuth;
        }

        public String getCard_show_url() {
            return card_show_url;
        }

        public String getCard_weixin_url() {
            return card_weixin_url;
        }
    }
}
