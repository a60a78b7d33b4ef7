/*
 * Posts all owned purchases, ignoring the type, to the listener.
 */
package com.android.billingclient.api;

import java.util.concurrent.Callable;

import w0.g_2;
import w0.o_2;

/** Stand-in for the Play Billing library's owned-purchases query task. */
public class c_2 implements Callable<Void> {

    public final BillingClientImpl client;
    public final String type;
    public final g_2 listener;

    public c_2(BillingClientImpl client, String type, g_2 listener) {
        this.client = client;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public Void call() throws Exception {
        final java.util.List<Purchase> purchases = client.service.queryPurchases();
        client.c.post(() -> listener.a(o_2.k, purchases));
        return null;
    }
}
