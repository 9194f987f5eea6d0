/*
 * Gathers the whole rewards reply bound by Gson: a total, redeemable items, their types and
 * levels, balances, history, and the user's points and level. The lists start empty, so absent
 * keys give empty lists. The boxed numbers stay null, and their getters report 0 instead.
 */
package com.velrivel.android.consumer.model.rewards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velrivel.android.consumer.model.userstorecards.RewardsHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's rewards: redeemable items, their types, levels, balances and history.
 */
public class Rewards {

    @SerializedName("total")
    @Expose
    private Integer total;

    /**
     * items and levels are declared as ArrayList rather than List, so getItems and getLevels hand
     * out that concrete type.
     */
    @SerializedName("items")
    @Expose
    private ArrayList<RewardItem> items = new ArrayList<>();

    @SerializedName("types")
    @Expose
    private List<RewardType> types = new ArrayList<>();

    @SerializedName("levels")
    @Expose
    private ArrayList<RewardLevel> levels = new ArrayList<>();

    @SerializedName("balances")
    @Expose
    private List<Balance> balances = new ArrayList<>();

    /**
     * Unlike the lists, this has no default and is null when the reply carries no rewards_history.
     */
    @SerializedName("rewards_history")
    @Expose
    private RewardsHistory rewardsHistory;

    @SerializedName("user_points_balance")
    @Expose
    private Float userPointsBalance;

    @SerializedName("user_level")
    @Expose
    private Integer userLevel;

    public Integer getTotal() {
        if (total == null) {
            return 0;
        }
        return total;
    }

    public ArrayList<RewardItem> getItems() {
        return items;
    }

    public List<RewardType> getTypes() {
        return types;
    }

    public ArrayList<RewardLevel> getLevels() {
        return levels;
    }

    public List<Balance> getBalances() {
        return balances;
    }

    public RewardsHistory getRewardsHistory() {
        return rewardsHistory;
    }

    /**
     * A missing points balance reads as 0f, so a reply without user_points_balance gives 0.0 here.
     */
    public Float getUserPointsBalance() {
        if (userPointsBalance == null) {
            return 0f;
        }
        return userPointsBalance;
    }

    public Integer getUserLevel() {
        if (userLevel == null) {
            return 0;
        }
        return userLevel;
    }
}
