/*
 * Hosts a two-tab pager of coupon lists and builds it lazily. The pager is made only once the view
 * exists and the fragment has been reported visible, or at once when the fromActivity argument is
 * set. onCreateView and setUserVisibleHint each record their half of that condition and call
 * refresh when the other half already holds, so either call order works. refresh picks the child
 * fragment class from the categorized flags and the tab titles from couponPoints. onDestroyView
 * clears the created and loaded flags, so a recreated view loads again.
 */
package com.velrivel.android.consumer.fragments.coupons;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.adapter.CouponDepartmentsAdapter;
import com.velrivel.android.consumer.adapter.DepartmentsListAdapter;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.utils.Theme;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.Subscription;

public class TabbedCouponsFragment extends Fragment {
    private View rootView;
    private Subscription subscriptionCall;
    private Intent filtersIntent;
    private WeakReference<Context> context;
    private WeakReference<CouponDepartmentsAdapter> couponDepartmentsAdapter;
    private WeakReference<DepartmentsListAdapter> departmentsListAdapter;
    /**
     * isCreated, isVisible and isLoaded together gate refresh on the lazy path, so it runs at most
     * once per created view; onDestroyView resets isLoaded.
     */
    private boolean isCreated = false;
    private boolean isVisible = false;
    private boolean isLoaded = false;
    private boolean couponPoints = false;
    private boolean fromActivity = false;
    private boolean mySpecialOffers = false;
    private boolean couponsCategorized = false;
    private boolean couponPointsCategorized = false;

    private Department department;
    private ShoppingLists shoppingLists;

    public TabbedCouponsFragment() {
    }

    /**
     * Only the five flags go into the arguments. The "department" and "fragment.shopping.lists"
     * keys read in onCreateView are not set here, so those fields stay null unless the arguments
     * gain them some other way.
     */
    public static Fragment newInstance(boolean isCouponPoint, boolean fromActivity, boolean mySpecialOffers, boolean couponsCategorized, boolean couponPointsCategorized) {
        Fragment fragment = new TabbedCouponsFragment();
        Bundle args = new Bundle();
        args.putBoolean("couponPoints", isCouponPoint);
        args.putBoolean("fromActivity", fromActivity);
        args.putBoolean("mySpecialOffers", mySpecialOffers);
        args.putBoolean("couponsCategorized", couponsCategorized);
        args.putBoolean("couponPointsCategorized", couponPointsCategorized);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = new WeakReference<>(getActivity());

        rootView = inflater.inflate(R.layout.tabbed_coupons_fragment, container, false);
        ButterKnife.bind(this, rootView);

        // Arguments are read on each view creation; a missing Bundle or key yields false for every
        // flag and null for the department and shopping lists.
        couponPoints = getArguments() != null && getArguments().getBoolean("couponPoints", false);
        fromActivity = getArguments() != null && getArguments().getBoolean("fromActivity", false);
        mySpecialOffers = getArguments() != null && getArguments().getBoolean("mySpecialOffers", false);
        couponsCategorized = getArguments() != null && getArguments().getBoolean("couponsCategorized", false);
        couponPointsCategorized = getArguments() != null && getArguments().getBoolean("couponPointsCategorized", false);
        department = getArguments() != null && getArguments().containsKey("department") ? getArguments().getParcelable("department") : null;
        shoppingLists = getArguments() != null && getArguments().containsKey("fragment.shopping.lists") ? getArguments().getParcelable("fragment.shopping.lists") : null;

        isCreated = true;
        // With fromActivity set, the pager is built whatever the visibility hint says. Otherwise
        // it is built only if setUserVisibleHint already reported visible before the view existed.
        if ((isVisible && !isLoaded) || fromActivity)
            refresh();

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, so the flag is stored for onCreateView to
        // finish the load; the isCreated check keeps refresh from reading a rootView that is not
        // inflated yet.
        isVisible = isVisibleToUser;

        if (isVisible && isCreated && !isLoaded)
            refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);

        // Stops delivery from a stored subscription, if there is one, so its callbacks do not
        // reach the torn-down view.
        if (subscriptionCall != null)
            subscriptionCall.unsubscribe();

        // Resetting both flags means the next onCreateView or visibility hint rebuilds the pager
        // for the new view.
        isCreated = false;
        isLoaded = false;
    }

    /**
     * Needs onCreateView to have run, because it looks views up in rootView and reads a color
     * through the stored activity reference. Each call makes a new adapter with fresh child
     * fragments and replaces the pager's adapter.
     */
    public void refresh() {
        isLoaded = true;

        // The child fragment manager is used because the pages live inside this fragment.
        AllCouponsViewPager allCouponsViewPager = new AllCouponsViewPager(getChildFragmentManager());
        // Either categorized flag selects CouponsShowcaseFragment, otherwise CouponsFragment;
        // within each pair the two pages differ only in one boolean argument. For example,
        // couponPoints false and couponsCategorized true give showcase pages titled by
        // tab_txt_all_coupons and tab_txt_clipped.
        if (couponsCategorized || couponPointsCategorized) {
            allCouponsViewPager.addFragment(CouponsShowcaseFragment.newInstance(couponPoints, fromActivity, false, shoppingLists, false), couponPoints ? getResources().getString(R.string.tab_special_offers) : getResources().getString(R.string.tab_txt_all_coupons));
            allCouponsViewPager.addFragment(CouponsShowcaseFragment.newInstance(couponPoints, fromActivity, false, shoppingLists, true), couponPoints ? getResources().getString(R.string.tab_my_special_offers) : getResources().getString(R.string.tab_txt_clipped));
        } else {
            allCouponsViewPager.addFragment(CouponsFragment.newInstance(couponPoints, fromActivity, false, shoppingLists, department, false), couponPoints ? getResources().getString(R.string.tab_special_offers) : getResources().getString(R.string.tab_txt_all_coupons));
            allCouponsViewPager.addFragment(CouponsFragment.newInstance(couponPoints, fromActivity, true, shoppingLists, department, false), couponPoints ? getResources().getString(R.string.tab_my_special_offers) : getResources().getString(R.string.tab_txt_clipped));
        }

        ViewPager viewPager = rootView.findViewById(R.id.viewPager);
        viewPager.setAdapter(allCouponsViewPager);

        TabLayout tabLayout = rootView.findViewById(R.id.tabLayout);
        tabLayout.setSelectedTabIndicatorColor(Theme.getPrimaryColor());
        tabLayout.setTabTextColors(ContextCompat.getColor(context.get(), R.color.colorGray), Theme.getPrimaryColor());
        // setupWithViewPager creates one tab per page and takes each tab's text from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    public void setUpRecyclerView() {
        if (context.get() == null)
            return;
    }

    /**
     * Pager adapter over two parallel lists, where a page's fragment and title share an index;
     * addFragment keeps them aligned by appending to both. All pages are added before the adapter
     * is set on the pager, since nothing here signals later changes.
     */
    public class AllCouponsViewPager extends FragmentStatePagerAdapter {
        ArrayList<Fragment> mFragmentList = new ArrayList<>();
        ArrayList<String> mFragmentListTitle = new ArrayList<>();

        public AllCouponsViewPager(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentListTitle.add(title);
            mFragmentList.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentListTitle.get(position);
        }
    }
}
