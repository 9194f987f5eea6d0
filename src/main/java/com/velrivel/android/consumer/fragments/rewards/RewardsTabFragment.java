/*
 * Fetches the user's addresses and rewards together when the view is created. From them it builds
 * pager pages for the reward types, plus a trailing levels page when levels exist, and shows
 * balances, points total and level above the tabs. The success callback fills userAddress, rewards
 * and fragments and then calls prepareViewTheme, which reads those fields, so it must run only
 * after that callback. Which page class each type gets depends on the rewards service-provider
 * identifier stored in preferences. The nested adapter serves pages straight from the shared
 * fragments list, and the request and progress indicator are released when the view or fragment is
 * destroyed.
 */
package com.velrivel.android.consumer.fragments.rewards;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.rewards.Balance;
import com.velrivel.android.consumer.model.rewards.RewardItem;
import com.velrivel.android.consumer.model.rewards.RewardLevel;
import com.velrivel.android.consumer.model.rewards.RewardType;
import com.velrivel.android.consumer.model.rewards.Rewards;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.model.useraddress.UserAddress;
import com.velrivel.android.consumer.model.useraddress.UserAddresses;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class RewardsTabFragment extends Fragment {

    /**
     * These fields are bound by the view binder in onCreateView and set to null by
     * ButterKnife.unbind in onDestroyView, so they are usable only between those two calls.
     */
    TextView rewardsNotFound, sorryNoRewards;
    TabLayout tabLayout;
    ViewPager viewPager;
    LinearLayout l_balances, l_level;
    RelativeLayout l_point_balance;
    TextView level, totalBalance;

    /**
     * Every use goes through context.get(), which returns null once the activity has been
     * collected.
     */
    private WeakReference<Context> context;
    private KProgressHUD hud;
    private Subscription subscription;
    /**
     * These fields stay null until the network callback in onCreateView fills them, and
     * prepareViewTheme and the adapter read them afterwards.
     */
    private List<RewardType> rewardTypes;
    private List<Fragment> fragments;
    private UserAddress userAddress; private Me me;
    /**
     * When this is true and the points balance is above zero, prepareViewTheme shows one greeting
     * card instead of a row per balance.
     */
    private boolean couponPointsShow = false;
    private Rewards rewards;

    public RewardsTabFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = new WeakReference<>(getActivity());

        View rootView = inflater.inflate(R.layout.fragment_rewards_tabs, container, false);
        // The callback later reaches prepareViewTheme, which depends on these bindings being in
        // place.
        ButterKnife.bind(this, rootView);
        me = Preferences.getUserMeSessions(context.get());

        // The indicator is shown before the request starts. It is dismissed in both callbacks and
        // again in onDestroyView.
        hud = KProgressHUD.create(context.get()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(getResources().getString(R.string.hud_loading_rewards));
        hud.show();

        Params<String, String> params = new Params<>(context.get());
        params.put("include_levels", "true");
        params.put("include_types", "true");

        Configuration configuration = Preferences.getStoreConfiguration(context.get());
        // This is true only when the configuration JSON has a couponPoint object containing a
        // hasSpecialOffers key. The key's value is never read.
        couponPointsShow = configuration != null && configuration.getJson() != null &&
                configuration.getJson().has("couponPoint") && configuration.getJson().getAsJsonObject("couponPoint") != null &&
                configuration.getJson().getAsJsonObject("couponPoint").has("hasSpecialOffers");

        // The success lambda gets one response with the addresses in object1 and the rewards in
        // object2. The subscription is kept so that both destroy callbacks can cancel it.
        this.subscription = NetworkRequest.asyncZipTaskForTwo(VelrivelServiceUsers.getUserAddresses(context.get()), VelrivelServiceUsers.getRewards(context.get(), params),
                response -> {
                    UserAddresses userAddresses = (UserAddresses) response.object1;
                    Rewards rewards = (Rewards) response.object2;

                    // Only the first address is used, for the phone check in prepareViewTheme.
                    // With no addresses, userAddress stays null.
                    if (userAddresses.getItems() != null && userAddresses.getItems().size() > 0) {
                        this.userAddress = userAddresses.getItems().get(0);
                    }

                    this.rewards = rewards;

                    // The adapter indexes this list directly, so its order is the page order.
                    fragments = new ArrayList<>();
                    // The tab order follows the order of the types in the response.
                    rewardTypes = rewards != null ? rewards.getTypes() : null;
                    if (rewardTypes != null) {
                        for (RewardType rewardType : rewardTypes) {
                            if (rewardType != null) {
                                ArrayList<RewardItem> items = new ArrayList<>();
                                // This keeps the items whose type id equals this type's id, so an
                                // item or type with a null id joins no page. With types points and
                                // offers, an offers item lands only on the offers page.
                                for (RewardItem item : rewards.getItems()) {
                                    if ((item.getTypeId() != null) && (rewardType.getId() != null) && (item.getTypeId().equals(rewardType.getId()))){
                                        items.add(item);
                                    }
                                }
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("reward_type", rewardType);
                                // An empty identifier, returned when no configuration exists,
                                // takes the else branch. In the reach branch only points and
                                // offers get a page, and any other type adds none.
                                if(getRewardsSpcIdentifier().equals("reach_influence_rewards")){
                                    if (rewardType.getId().equals("points")) {
                                        // With no points items, the page is created without a
                                        // reward_items argument.
                                        if (items.size() > 0) {
                                            // Leading item shows the points balance, followed by the point rewards
                                            RewardItem rewardBalanceItem = new RewardItem();
                                            // The balance is rounded and its digits are grouped by
                                            // the default locale. In an English locale, 1234.6
                                            // with type name Points becomes "1,235", a new line,
                                            // then "POINTS".
                                            rewardBalanceItem.setBalance(String.format("%,d\n%s", Math.round(rewards.getUserPointsBalance()), rewardType.getName().toUpperCase()));
                                            rewardBalanceItem.setCoverImageUrl(items.get(0).getCoverImageUrl());
                                            ArrayList<RewardItem> rewardItems = new ArrayList<>();
                                            rewardItems.add(rewardBalanceItem);
                                            for (int i = 0; i < items.size(); i++) {
                                                rewardItems.add(items.get(i));
                                            }
                                            bundle.putParcelableArrayList("reward_items", rewardItems);
                                        }
                                        RewardsReachItemsFragment itemsFragment = new RewardsReachItemsFragment();
                                        itemsFragment.setArguments(bundle);
                                        fragments.add(itemsFragment);
                                    } else if (rewardType.getId().equals("offers")) {
                                        bundle.putParcelableArrayList("reward_items", items);
                                        RewardsReachOffersFragment offersFragment = new RewardsReachOffersFragment();
                                        offersFragment.setArguments(bundle);
                                        fragments.add(offersFragment);
                                    }
                                }else {
                                    bundle.putParcelableArrayList("reward_items", items);
                                    RewardsItemsFragment itemsFragment = new RewardsItemsFragment();
                                    itemsFragment.setArguments(bundle);
                                    fragments.add(itemsFragment);
                                }
                            }
                        }
                    }

                    // The levels page always comes after every type page, which is what
                    // getPageTitle relies on when it checks for RewardsLevelsFragment.
                    if (rewards != null && rewards.getLevels() != null && rewards.getLevels().size() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("reward_levels", rewards.getLevels());
                        RewardsLevelsFragment levelsFragment = new RewardsLevelsFragment();
                        levelsFragment.setArguments(bundle);
                        fragments.add(levelsFragment);
                    }

                    // Views are built only after all the fields above are set.
                    prepareViewTheme();
                    Theme.hudDismiss(hud);

                }, throwable -> {

                    // On failure, no fields are set and prepareViewTheme is not called. An error
                    // dialog appears only while the activity is reachable and is a MainActivity.
                    Theme.hudDismiss(hud);
                    if (context.get() instanceof MainActivity) {
                        ((MainActivity) context.get()).handleAlertDialog(AlertDialogs.throwableToResponseError(throwable));
                    }
                });

        return rootView;
    }

    public void prepareViewTheme() {
        LayoutInflater inflater = getLayoutInflater();

        if (rewards != null && rewards.getBalances() != null && rewards.getBalances().size() > 0) {

            // When both checks hold, a single card shows the greeting with the first name and the
            // raw points balance. A balance of zero falls through to the per-balance rows.
            if (couponPointsShow && rewards.getUserPointsBalance() > 0) {
                LinearLayout view = (LinearLayout) inflater.inflate(R.layout.special_reward_balance_item, null);

                TextView name = view.findViewById(R.id.name);
                Me me = Preferences.getUserMeSessions(context.get());
                name.setText(getResources().getString(R.string.hello) + (me != null ? " " + me.getFirstName() : "") + ",");

                TextView specialOffers = view.findViewById(R.id.txt_special_offers);
                specialOffers.setText("" + rewards.getUserPointsBalance());

                l_balances.addView(view, 0);
            } else {
                // Each row is inserted at index 0, so rows appear in reverse list order: balances
                // A then B end up with B above A.
                for (int i = 0; i < rewards.getBalances().size(); i++) {
                    Balance balance = rewards.getBalances().get(i);

                    RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.reward_balance_item, null);
                    TextView balance_name = view.findViewById(R.id.balance_name);
                    TextView balance_num = view.findViewById(R.id.balance);
                    balance_name.setText(balance.getName());
                    // A non-empty formatted balance wins. Otherwise the raw value is rounded to a
                    // whole number, so 12.6 shows as 13.
                    String value = String.format("%.0f", balance.getBalanceRaw());
                    value = !balance.getBalance().isEmpty() ? balance.getBalance() : value;
                    balance_num.setText(value);
                    balance_num.setTextColor(Theme.primaryColor);

                    l_balances.addView(view, 0);
                }
            }
            l_balances.setVisibility(View.VISIBLE);

        }
            Log.v("com.velrivel", "test total = " + (rewards != null ? rewards.getTotal() : null));
        // Tabs appear only when at least one page exists and the user has either a store card
        // number or a first address with a phone that needs no validation.
        if ((!DataHelper.isNullOrEmpty(me.getStoreCardNumber()) || (userAddress != null && !DataHelper.isNullOrEmpty(userAddress.getPhone()) && !userAddress.getNeedPhoneValidation())) && fragments.size() > 0) {

            RewardsTabsAdapter adapter = new RewardsTabsAdapter(getChildFragmentManager());

            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            viewPager.setCurrentItem(0);
            // A limit equal to the page count keeps every page alive once it has been created.
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);

            adapter.notifyDataSetChanged();

            l_point_balance.setVisibility(View.VISIBLE);
            // The total shows two decimals without grouping, so 1234.5 shows as 1234.50.
            totalBalance.setText(String.format("%.2f", rewards.getUserPointsBalance()));

            boolean isSpcRewardReach = getRewardsSpcIdentifier().equals("reach_influence_rewards");

            // The level label is skipped for the reach provider even when levels exist.
            if (!isSpcRewardReach && rewards.getLevels() != null && rewards.getLevels().size() > 0) {
                l_level.setVisibility(View.VISIBLE);
                for (RewardLevel level : rewards.getLevels()) {
                    // Level ids are strings, so the numeric user level is compared as text: level
                    // 2 matches id "2". With no match, the section is shown without a name.
                    if (level.getId().equals(Integer.toString(rewards.getUserLevel()))) {
                        l_level.setVisibility(View.VISIBLE);
                        this.level.setText(level.getName());
                        break;
                    }
                }
            }

            rewardsNotFound.setVisibility(View.GONE);
            sorryNoRewards.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);

        } else {
            // A total of exactly zero hides all four views, the not-found text included. A missing
            // response or a nonzero total shows rewardsNotFound instead.
            if ((rewards != null) && (rewards.getTotal() == 0f)) {
                rewardsNotFound.setVisibility(View.GONE);
                sorryNoRewards.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
            } else {
                rewardsNotFound.setVisibility(View.VISIBLE);
                sorryNoRewards.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isUnsubscribed check means that, after onDestroyView has already cancelled the
        // request, nothing more happens here.
        if (this.subscription != null && !this.subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The request is cancelled before the views are unbound below, so the callback cannot run
        // prepareViewTheme against null fields.
        if (this.subscription != null && !this.subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
        }

        Theme.hudDismiss(hud);
        ButterKnife.unbind(this);
    }

    /**
     * The adapter reads the outer fragment's fragments list on every call, so pages and their
     * count follow whatever that list holds.
     */
    private class RewardsTabsAdapter extends FragmentStatePagerAdapter {

        public RewardsTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each type tab is titled by the "reward_type" it was built with, since some types
            // add no tab. The levels tab, which comes last, gets its own title.
            return fragments.get(position) instanceof RewardsLevelsFragment ?
                    getResources().getString(R.string.level) : ((RewardType) fragments.get(position).getArguments().getParcelable("reward_type")).getName();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed, so
            // notifyDataSetChanged rebuilds the pages from the current list.
            return POSITION_NONE;
        }
    }

    /**
     * The identifier comes from service_provider.identifier in the first stored rewards
     * configuration, and any missing step yields the empty string. Preferences are read on each
     * call: once per reward type in the callback and again in prepareViewTheme.
     */
    private String getRewardsSpcIdentifier() {
        ServiceProviderConfigurations spcs = Preferences.getRewardsSpc(context.get());
        if (spcs != null && spcs.getItems() != null && spcs.getItems().size() > 0) {
            JsonObject jsonObject = spcs.getItems().get(0).getJson();
            if (jsonObject != null && jsonObject.has("service_provider")) {
                JsonObject serviceProviderJsonObject = jsonObject.getAsJsonObject("service_provider");
                if (serviceProviderJsonObject != null && serviceProviderJsonObject.has("identifier")) {
                    return serviceProviderJsonObject.get("identifier").getAsString();
                }
            }
        }
        return "";
    }
}
