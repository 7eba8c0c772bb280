package com.talvavik.stroboscopiccard.app.homepager.been;

import com.talvavik.stroboscopiccard.app.reward.been.RewardList;

import java.util.List;

/**
 * The rewards shown on the home page.
 */
public class HomerReward {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<RewardBean> reward;

        public List<RewardBean> getReward() {
            return reward;
        }

        /** A home-page reward row: the same fields as a reward-list row. */
        public static class RewardBean extends RewardList.DataBean.RewardsBean {
        }
    }
}
