package com.velrivel.android.consumer.coupons;

import android.app.Activity;
import android.content.Intent;

import com.velrivel.android.consumer.*;
import com.velrivel.stub.server.StubServer;

import org.junit.Test;

public class ProbeTest extends AreaTest {
    void dump(String what, Activity a) {
        System.out.println("DBG ==== " + what + " top=" + driver.current().getClass().getSimpleName() + "\n" + shown(driver.current().getWindow().getDecorView()) + "\nHITS " + StubServer.hits());
    }
    @Test public void couponsShowcase() { signIn(false); dump("showcase", open(CouponsShowcaseActivity.class, null)); }
    @Test public void specialOffers() { signIn(false); dump("special", open(CouponsActivity.class, new Intent().putExtra("couponPoints", true).putExtra("mySpecialOffers", true))); }
    @Test public void inStore() { signIn(false); dump("instore", open(CouponsActivity.class, null)); }
    @Test public void circularShowcase() { signIn(false); dump("circ", open(CircularShowcaseActivity.class, new Intent().putExtra("circularId", "1").putExtra("title", "This Week's Ad"))); }
    @Test public void pdf() { signIn(false); dump("pdf", open(CircularPdfHolder.class, new Intent().putExtra("circularId", "1").putExtra("title", "This Week's Ad").putExtra("disclaimer", "d"))); }
    @Test public void recipes() { signIn(false); dump("recipes", open(RecipesActivity.class, null)); }
}
