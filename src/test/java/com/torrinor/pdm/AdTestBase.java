package com.torrinor.pdm;

import android.app.Activity;

import com.google.ads.mediation.adfalcon.AdFalconAdapter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import adserver.AdServerStandIn;
import examples.HostListener;

/** Ad tests: a stand-in ad server, an online activity, and the adapter under test destroyed after. */
public abstract class AdTestBase extends AppTestBase {

    AdServerStandIn server;
    Activity activity;
    AdFalconAdapter adapter;

    @Before
    public void startServer() throws Exception {
        server = new AdServerStandIn();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        HostListener.goOnline(activity);
    }

    @After
    public void stop() throws Exception {
        if (adapter != null) adapter.destroy();
        server.close();
    }
}
