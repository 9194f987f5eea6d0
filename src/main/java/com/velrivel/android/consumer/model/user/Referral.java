/*
 * Holds the user's referral count and used reward count. Both are bound as strings exactly as
 * sent, so callers must parse them before doing arithmetic.
 */
package com.velrivel.android.consumer.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's referral counts.
 */
public class Referral {

    @SerializedName("referral_count")
    @Expose
    private String referralCount;

    @SerializedName("used_reward_count")
    @Expose
    private String usedRewardCount;

    public String getReferralCount() {
        return referralCount;
    }

    public String getUsedRewardCount() {
        return usedRewardCount;
    }
}
