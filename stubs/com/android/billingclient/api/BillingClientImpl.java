package com.android.billingclient.api;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import purchaseflow.PurchaseResult;
import w0.e_2;
import w0.h_2;
import w0.s_2;

/**
 * Stand-in for the Play Billing library's client (its internal fields and calls, as this code uses
 * them). It talks to a {@link BillingServiceStandIn} bound in place of Google Play; on a device
 * without one, connecting reports billing unavailable.
 */
public class BillingClientImpl extends BillingClient {

    /** Connection state: 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int a;
    /** The library version sent to the service. */
    public String b;
    /** The main-thread handler that listeners are called on. */
    public Handler c;
    /** The receiver of purchase updates. */
    public s_2 d;
    public Context e;
    public ServiceConnection g;
    /** What the connected service supports: subscriptions, extra buy params, acknowledge, offer tokens, package names, several items. */
    public boolean h, j, k, m, n, o;
    /** Pending purchases are enabled. */
    public boolean p;
    public final h_2 listener;
    public BillingServiceStandIn service;

    public BillingClientImpl(String version, boolean enablePendingPurchases, Context context, h_2 listener) {
        b = version != null ? version : "4.0.0";
        p = enablePendingPurchases;
        e = context.getApplicationContext();
        c = new Handler(Looper.getMainLooper());
        this.listener = listener;
        d = new s_2(e, listener);
    }

    /** isReady() */
    public boolean a() {
        return isReady();
    }

    public boolean isReady() {
        return a == 2 && service != null;
    }

    public Handler b() {
        return c;
    }

    /** Tells the purchases-updated listener of a failed launch. */
    public void c(PurchaseResult result) {
        final e_2 billingResult = new e_2(result.responseCode, result.debugMessage);
        c.post(() -> listener.a(billingResult, null));
    }

    /** The result of a request that could not be started. */
    public e_2 d() {
        return a == 0 || a == 3 ? w0.o_2.l : new e_2(6, "An internal error occurred.");
    }

    /**
     * Runs a request against the service. The stand-in service answers at once, so the request runs
     * here and its timeout callback is never needed.
     */
    public Future e(Callable callable, long timeoutMillis, Runnable onTimeout, Handler handler) {
        FutureTask task = new FutureTask(callable);
        task.run();
        return task;
    }
}
