package com.velrivel.android.consumer.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.velrivel.android.consumer.*;

import org.junit.Test;

public class ProbeTest extends AppTest {

    void signIn() {
        open(SplashActivity.class, null);
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.email)).setText("demo@velrivel.test");
        ((EditText) login.findViewById(R.id.password)).setText("demo1234");
        login.findViewById(R.id.login).performClick();
        driver.settle(500, 15000);
        System.out.println("AFTER LOGIN " + driver.current());
    }

    void dump(Class<? extends Activity> c, Intent i) {
        try {
            Activity a = open(c, i);
            System.out.println("=== " + c.getSimpleName() + " -> " + driver.current() + "\n" + AppDriver.texts(driver.current().getWindow().getDecorView()));
        } catch (Throwable t) { System.out.println("=== " + c.getSimpleName() + " FAILED"); t.printStackTrace(System.out); }
    }

    @Test
    public void probe() {
        signIn();
        Intent s = new Intent(); s.putExtra("selectedstoreid", "2775");
        dump(RewardsTabActivity.class, null);
        dump(RewardsHistoryActivity.class, s);
        dump(RewardsDcrPosActivity.class, null);
        dump(BarcodeActivity.class, s);
        dump(AccountActivity.class, null);
        dump(AddressActivity.class, null);
    }
}
