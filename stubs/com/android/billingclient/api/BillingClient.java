package com.android.billingclient.api;

/** Stand-in for the Play Billing library's public client type (the library's internals that this code reaches are not served). */
public abstract class BillingClient {
}
