/*
 * Holds the detail of one card-case card under data, with person, contact, company and location
 * fields. The fields have getters but no setters or constructor, so only reflection, as a JSON
 * mapper uses, can fill them, and the rest of the code can only read them.
 */
package com.talvavik.stroboscopiccard.app.been;

/**
 * The detail of a card in the card case (same keys as the user info).
 */
public class OtherUserInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String full_name;
        private String phone;
        private String email;
        private String card_img;
        private String head_portrait;
        private String weixin;
        private String company_logo;
        private String company;
        private String company_address;
        /**
         * Province, city and district are three separate strings, kept apart from the free-text
         * company_address.
         */
        private String province;
        private String city;
        private String district;
        /**
         * Coordinates are primitive doubles, so a card without a location reads as 0.0 rather than
         * null, and by value alone a missing position cannot be told from one at 0,0.
         */
        private double lat;
        private double lng;
        private String department;
        private String job;
        private String company_website;
        private String company_industry;

        public String getFull_name() {
            return full_name;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public String getCard_img() {
            return card_img;
        }

        public String getHead_portrait() {
            return head_portrait;
        }

        public String getWeixin() {
            return weixin;
        }

        public String getCompany_logo() {
            return company_logo;
        }

        public String getCompany() {
            return company;
        }

        public String getCompany_address() {
            return company_address;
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

        public String getDepartment() {
            return department;
        }

        public String getJob() {
            return job;
        }

        public String getCompany_website() {
            return company_website;
        }

        public String getCompany_industry() {
            return company_industry;
        }
    }
}
