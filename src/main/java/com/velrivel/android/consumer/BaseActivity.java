package com.velrivel.android.consumer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.LocaleHelper;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.utils.Theme;

/**
 * Base of every screen: the progress HUD, the app's language, the server error dialog and the
 * keyboard.
 */
public class BaseActivity extends AppCompatActivity {

    public KProgressHUD hud;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped before anything reads resources, so every screen's strings
        // resolve in the app's chosen language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created per screen here, so subclasses must call super.onCreate before touching hud.
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
    }

    /**
     * Shows the server's error message, or nothing when the screen is already closing.
     */
    public void handleAlertDialog(ResponseError error) {
        // Dismissed first, so a failed call never leaves the spinner up, even when no dialog
        // follows.
        Theme.hudDismiss(hud);
        // A null error or a closing screen shows no dialog.
        if (isFinishing() || error == null) return;
        AlertDialogs.simpleErrorDialog(this, AlertDialogs.prepareMessage(error)).show();
    }

    public void hideSoftKeyboard() {
        View view = getCurrentFocus();
        // With nothing focused, the decor view's token is used so the call still targets this
        // window.
        if (view == null) view = getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The toolbar's back icon, when the screen's layout has one.
     */
    public ImageView getBackButtonIcon() {
        // Returns null here. Screens whose toolbar has a back icon override this, and callers must
        // accept null.
        return null;
    }
}
