/*
 * Holds the pending friend requests: each entry reuses the person fields of a name-list entry and
 * adds the applicant's id.
 */
package com.talvavik.stroboscopiccard.app.homepager.been;

import com.talvavik.stroboscopiccard.app.mine.been.ApplyPerson;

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

        public static class FriendApplyBean extends ApplyPerson.DataBean.NameListBean {

            /**
             * The sender's user id, the only field this entry adds.
             */
            private String applicant_id;

            public String getApplicant_id() {
                return applicant_id;
            }
        }
    }
}
