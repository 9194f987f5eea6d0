/*
 * Connects ReferalFragment to its inflated layout by finding nine views by id, storing them in the
 * fragment's package-visible fields and wiring three of them to the fragment's copy and email
 * methods. The fragment calls ButterKnife.bind in onCreateView, which runs bind, and
 * ButterKnife.unbind in onDestroyView, which runs unbind. bind must run before the fragment
 * touches any of these fields, because it is the only place they are assigned.
 */
package com.velrivel.android.consumer.fragments.referal;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velrivel.android.consumer.R;

public class ReferalFragment$$ViewBinder<T extends com.velrivel.android.consumer.fragments.referal.ReferalFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // A single local is reused for every lookup because each view is cast and stored in the
        // same step.
        View view;
        // findRequiredView fails with the quoted description when the id is absent from the
        // layout, so a renamed id fails at bind time instead of leaving a null field.
        view = finder.findRequiredView(source, R.id.l_referral, "field 'l_referral'");
        target.l_referral = finder.castView(view, R.id.l_referral, "field 'l_referral'");
        view = finder.findRequiredView(source, R.id.referral_label, "field 'referralLabel'");
        target.referralLabel = finder.castView(view, R.id.referral_label, "field 'referralLabel'");
        view = finder.findRequiredView(source, R.id.referral_description, "field 'referralDescription'");
        target.referralDescription = finder.castView(view, R.id.referral_description, "field 'referralDescription'");
        view = finder.findRequiredView(source, R.id.referral_code, "field 'referralCode'");
        target.referralCode = finder.castView(view, R.id.referral_code, "field 'referralCode'");
        view = finder.findRequiredView(source, R.id.used_reward_count, "field 'usedRewardCount'");
        target.usedRewardCount = finder.castView(view, R.id.used_reward_count, "field 'usedRewardCount'");
        view = finder.findRequiredView(source, R.id.referral_count, "field 'referralCount'");
        target.referralCount = finder.castView(view, R.id.referral_count, "field 'referralCount'");
        // The description names both the field and the click method, so a missing view reports
        // both users of this id.
        view = finder.findRequiredView(source, R.id.btn_copy_referral_code, "field 'btnCopyReferralCode' and method 'copyReferralCode'");
        target.btnCopyReferralCode = finder.castView(view, R.id.btn_copy_referral_code, "field 'btnCopyReferralCode'");
        // A debouncing listener is used so that fast repeated taps do not run copyReferralCode
        // several times in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.copyReferralCode();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_copy_referral_link, "field 'btnCopyReferralLink' and method 'copyReferralLink'");
        target.btnCopyReferralLink = finder.castView(view, R.id.btn_copy_referral_link, "field 'btnCopyReferralLink'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.copyReferralLink();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_email_code, "field 'btnEmailCode' and method 'emailCode'");
        target.btnEmailCode = finder.castView(view, R.id.btn_email_code, "field 'btnEmailCode'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.emailCode();
            }
        });
    }

    /**
     * Clears the same nine fields that bind set, so the fragment keeps no views after its view
     * hierarchy is torn down.
     */
    @Override
    public void unbind(T target) {
        target.l_referral = null;
        target.referralLabel = null;
        target.referralDescription = null;
        target.referralCode = null;
        target.usedRewardCount = null;
        target.referralCount = null;
        target.btnCopyReferralCode = null;
        target.btnCopyReferralLink = null;
        target.btnEmailCode = null;
    }
}
