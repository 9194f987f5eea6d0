/*
 * Full-screen empty-state page with an optional image, headline, message and two buttons.
 * newInstance sets the fields directly, and onCreateView binds the views and calls
 * prepareViewTheme, which colours the page from Theme and shows or hides each part according to
 * those fields. The first button opens this app's system settings page when hassettings is true,
 * and otherwise the given activity class if there is one; the second button opens MainActivity.
 */
package com.velrivel.android.consumer.fragments.noresults;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.utils.Theme;
import com.google.android.material.button.MaterialButton;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;

public class NoResultsFragment extends Fragment {
    private View rootView;
    private KProgressHUD hud;
    private WeakReference<Context> mContext;

    private String primaryButtonText;
    private String headline;
    private String message;
    /**
     * -1 means no image; any other value is used as a drawable resource id.
     */
    private int resId = -1;
    /**
     * Activity opened by the first button; when it is null and hassettings is false, tapping that
     * button does nothing.
     */
    private Class classname;
    private boolean hassettings = false;
    /**
     * Boxed Boolean: it is only set through newInstance; if left null, prepareViewTheme
     * treats it as false.
     */
    private Boolean button2Hide;

    LinearLayout no_results;
    MaterialButton button_1;
    public void Button1(){
        gotoInstance();
    }
    MaterialButton button_2;
    public void Button2(){
        // Builds the intent from the activity held by mContext.
        Intent intent = new Intent(mContext.get(), MainActivity.class);
        startActivity(intent);
    }
    ImageView no_results_image;
    TextView no_results_txt1;
    TextView no_results_txt2;

    public NoResultsFragment() {
    }

    public static NoResultsFragment newInstance(String primaryButtonText, String headline, String message, int resId, Class classname, boolean hassettings, boolean button2Hide) {
        NoResultsFragment mInstance = new NoResultsFragment();
        mInstance.primaryButtonText = primaryButtonText;
        mInstance.headline = headline;
        mInstance.message = message;
        mInstance.resId = resId;
        mInstance.classname = classname;
        mInstance.hassettings = hassettings;
        mInstance.button2Hide = button2Hide;
        return mInstance;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Theme.hudDismiss(hud);
        ButterKnife.unbind(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = new WeakReference<Context>(getActivity());
        rootView = inflater.inflate(R.layout.fragment_no_results, container, false);
        ButterKnife.bind(this, rootView);
        prepareViewTheme(false, false);
        return rootView;
    }

    public void prepareViewTheme(Boolean hasBuilding, Boolean hideRestrooms) {
        no_results.setBackgroundColor(Theme.primaryColor);
        button_1.setBackgroundColor(Theme.secondaryColor);
        // A null or empty label hides the first button with GONE, so it takes no space in the
        // layout.
        if (!DataHelper.isNullOrEmpty(primaryButtonText)) {
            button_1.setText(primaryButtonText);
        } else {
            button_1.setVisibility(View.GONE);
        }
        // An empty headline or message leaves the layout's default text in place.
        if (!DataHelper.isNullOrEmpty(headline)) {
            no_results_txt1.setText(headline);
        }
        if (!DataHelper.isNullOrEmpty(message)) {
            no_results_txt2.setText(message);
        }
        if (resId != -1) {
            no_results_image.setImageResource(resId);
            // SRC_ATOP with white draws the image as a white shape over the primary-coloured
            // background.
            no_results_image.setColorFilter(ContextCompat.getColor(mContext.get(), R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        }
        if (Boolean.TRUE.equals(button2Hide)) {
            button_2.setVisibility(View.GONE);
        }
    }

    public void gotoInstance() {
        // hassettings takes precedence over the class: when both are set, the settings page opens
        // and classname is ignored.
        if (hassettings) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The "package" scheme with this app's package name points the details screen at this
            // app.
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        } else if (classname != null) {
            Intent intent = new Intent(mContext.get(), classname);
            startActivity(intent);
        }
    }
}
