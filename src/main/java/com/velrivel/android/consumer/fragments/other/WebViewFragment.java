/*
 * Loads a web page into a WebView with JavaScript on, using the address from the fragment's
 * webviewurl argument with the query parameter intent=in_app added. Views are bound with
 * ButterKnife in onCreateView and unbound in onDestroyView. The progress layout is handed to the
 * web view client, and the host's options menu is replaced.
 */
package com.velrivel.android.consumer.fragments.other;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.utils.AppWebViewClients;

public class WebViewFragment extends Fragment {

    private View rootView;
    LinearLayout l_progressBar;
    WebView webView;

    @Override
    public void onStart() {
        super.onStart();

        String title = getArguments().getString("appbartitle");
        DataHelper.isNullOrEmpty(title);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.webcontent, container, false);

        ButterKnife.bind(this, rootView);

        // appendQueryParameter keeps the existing query, so a query of a=1 becomes
        // a=1&intent=in_app.
        Uri builtUri = Uri.parse(getArguments().getString("webviewurl"))
                .buildUpon()
                .appendQueryParameter("intent", "in_app")
                .build();

        webView = (WebView) rootView.findViewById(R.id.webView);
        // The client receives the progress layout that ButterKnife bound just above.
        webView.setWebViewClient(new AppWebViewClients(l_progressBar));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(builtUri.toString());

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items already in the menu, so only the menu_ph entries show.
        menu.clear();
        inflater.inflate(R.menu.menu_ph, menu);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the bound fields once the view hierarchy is gone.
        ButterKnife.unbind(this);
    }
}
