package com.talvavik.stroboscopiccard.app.homepager.been;

import java.util.List;

/**
 * The pending friend requests.
 */
public class PendingBeen {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<FriendApplyBean> friend_apply;

        public List<FriendApplyBean> getFriend_apply() {
            return friend_apply;
        }

        public static class FriendApplyBean {

            private String applicant_id;
            private String full_name;
            private String company;
            private String job;
            private String phone;
            private String email;
            private String head_portrait;

            public String getApplicant_id() {
                return applicant_id;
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

            public String getHead_portrait() {
                return head_portrait;
            }
        }
    }
}
