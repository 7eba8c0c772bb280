package com.talvavik.stroboscopiccard.app.reward;

import com.talvavik.stroboscopiccard.app.mine.RewardEditActivity;

/**
 * 发布悬赏: RewardEditActivity started without the "data" extra, so it publishes a new reward.
 */
public class ReleaseRewardActivity extends RewardEditActivity {
}
