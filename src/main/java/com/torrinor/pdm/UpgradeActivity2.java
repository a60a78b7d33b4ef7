/*
 * Shows an upgrade screen whose OK button starts a Google Play purchase of the item keyed "full"
 * and whose cancel button closes it with RESULT_CANCELED. onCreate reuses or creates the shared
 * BillingSingleton, puts its cached price on the OK button, and registers the activity for
 * settings changes. A click checks the item list and fills an AdListener with purchase options. It
 * then checks that the billing client is ready and that its flags allow the request, builds an
 * extras Bundle, and waits up to five seconds for a buy-intent Bundle, which on success goes to
 * ProxyBillingActivity. Each failure along that path yields a PurchaseResult that is logged, and
 * the screen closes with RESULT_OK only when the "adverts" preference becomes true.
 */
package com.torrinor.pdm;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import billingutil.BillingUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import purchaseflow.AdListener;
import purchaseflow.PurchaseResult;
import purchaseflow.DeviceInfo;
import purchaseflow.AdCallback;
import purchaseflow.BuyIntentExtraParamsCallable;

import debts.Settings2;
import dialogs.MessageDialog;

import app.billing.BillingSingleton;

/**
 * Activity that also listens for shared-preference changes, so a purchase completed elsewhere can
 * close it; the listener is registered in onCreate and removed in onDestroy.
 */
public class UpgradeActivity2 extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Kept as a field because inside the anonymous click listener below `this` is the listener,
     * not the activity; the purchase code needs the activity to read its launch intent and to
     * start ProxyBillingActivity.
     */
    public Activity hostActivity = this;

    /**
     * Builds the screen and wires both buttons; the billing work itself runs only when the OK
     * button is clicked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must provide ok_button and cancel_button, which are looked up below.
        setContentView(R.layout.fragment_upgrade);
        // The purchase ends in the billing listeners, which store "adverts"; this screen then returns RESULT_OK.
        Settings2.getInstance(this).preferences.registerOnSharedPreferenceChangeListener(this);

        // When the singleton already exists, this button replaces the one it holds, so the
        // singleton refers to the button of the current screen rather than one from an earlier
        // instance.
        Button okButton = findViewById(R.id.ok_button);
        // The application context, not the activity, is passed to a newly created singleton, so it
        // can outlive this screen.
        Application app = getApplication();

        final BillingSingleton singleton;
        // Double-checked creation: the unsynchronized test skips locking when the instance exists,
        // and the second test under the class lock keeps two threads from each creating one. A new
        // singleton gets this button in its constructor, an existing one has its button field
        // updated.
        if (BillingSingleton.instance == null) {
            synchronized (BillingSingleton.class) {
                if (BillingSingleton.instance == null) {
                    BillingSingleton.instance = new BillingSingleton(app, okButton);
                }
            }
        } else if (okButton != null)
            BillingSingleton.instance.button = okButton;

        singleton = BillingSingleton.instance;

        // A null price leaves the button with its text from the layout; otherwise the price text
        // stored on the singleton is shown.
        String priceText = singleton.price;
        if (priceText != null)
            okButton.setText(priceText);
        // The click handler either launches the purchase for "full" or, if SKU details are not
        // loaded yet, shows an error dialog.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingSingleton billing = singleton;
                // detailsLoaded false sends the click to the error dialog at the end; if it is
                // true but no "full" entry exists, the click does nothing visible.
                if (billing.detailsLoaded) {
                    Activity activity = hostActivity;
                    SkuDetails item = billing.skuDetails.get("full");
                    if (item != null) {
                        BillingClient client = billing.billingClient;
                        // Holds the purchase options; it is filled only after the SKU list passes
                        // the checks below, and the launch code reads from it.
                        final AdListener params = new AdListener();
                        // Purchase list with the single "full" item; the checks that follow apply
                        // the general rules for any list.
                        ArrayList<SkuDetails> skuDetailsParamsList = new ArrayList();
                        skuDetailsParamsList.add(item);

                        // An empty list is rejected before any billing call.
                        if (skuDetailsParamsList.isEmpty()) {
                            throw new IllegalArgumentException("SkuDetails must be provided.");
                        } else {
                            // Every entry must be non-null; a null anywhere throws before options
                            // are set.
                            Iterator skuIterator = skuDetailsParamsList.iterator();

                            while (skuIterator.hasNext()) {
                                SkuDetails skuDetails = (SkuDetails) skuIterator.next();
                                if (skuDetails == null) {
                                    throw new IllegalArgumentException("SKU cannot be null.");
                                }
                            }

                            // Further rules apply only to lists of more than one item: all types
                            // must match and all package strings must match.
                            if (skuDetailsParamsList.size() > 1) {
                                SkuDetails paramsForOneSku = (SkuDetails) skuDetailsParamsList.get(0);
                                String oldType = paramsForOneSku.getType();
                                Iterator typeIterator = skuDetailsParamsList.iterator();

                                SkuDetails newSkuDetails;
                                boolean obfuscatedProfileIDMatches;
                                while (typeIterator.hasNext()) {
                                    newSkuDetails = (SkuDetails) typeIterator.next();
                                    obfuscatedProfileIDMatches = oldType.equals("play_pass_subs") || newSkuDetails.getType().equals("play_pass_subs");
                                    if (!obfuscatedProfileIDMatches && !oldType.equals(newSkuDetails.getType())) {
                                        throw new IllegalArgumentException("SKUs should have the same type.");
                                    }
                                }

                                // The package string of the first item is the reference every
                                // later item is compared with.
                                String packageName = paramsForOneSku.c();
                                Iterator packageIterator = skuDetailsParamsList.iterator();

                                while (packageIterator.hasNext()) {
                                    SkuDetails skuDetails = (SkuDetails) packageIterator.next();
                                    boolean packageMatches = false;
                                    // The same "play_pass_subs" exemption is recomputed per item,
                                    // so such items may have any package string.
                                    obfuscatedProfileIDMatches = oldType.equals("play_pass_subs") || skuDetails.getType().equals("play_pass_subs");

                                    if (obfuscatedProfileIDMatches || packageName.equals(skuDetails.c())) {
                                        packageMatches = true;
                                    }

                                    if (!packageMatches) {
                                        throw new IllegalArgumentException("All SKUs must have the same package name.");
                                    }
                                }
                            }

                            // True when the first item's package string is not empty; since the
                            // other options below are set to neutral values, this flag alone can
                            // make isSubscriptionUpdate true later.
                            params.hasSkuPackageName = !skuDetailsParamsList.get(0).c().isEmpty();
                            // No account, profile, old purchase token, proration mode or VR flow
                            // is requested, so the matching extras below are not added.
                            params.accountId = null;
                            params.obfuscatedProfileId = null;
                            params.oldSkuPurchaseToken = null;
                            params.prorationMode = 0;
                            params.skuDetailsList = skuDetailsParamsList;
                            params.vrPurchaseFlow = false;

                            BillingClientImpl client1 = (BillingClientImpl) client;

                            // Result of the launch attempt; anything but a zero response code is logged below.
                            PurchaseResult billingResult;
                            // A labeled block lets a failure deep in the nesting leave with break,
                            // which skips the OK assignment at its end.
                            launchFlow:
                            {
                                // A client that is not ready fails at once with
                                // SERVICE_DISCONNECTED and no request is built.
                                if (!client1.isReady()) {
                                    billingResult = DeviceInfo.SERVICE_DISCONNECTED;
                                    client1.c(billingResult);
                                } else {
                                    // Works on a copy of the options' list; its first item is the
                                    // main SKU, whose type decides the checks below.
                                    ArrayList<SkuDetails> items = new ArrayList<SkuDetails>();
                                    items.addAll(params.skuDetailsList);
                                    SkuDetails skuDetails = (SkuDetails) items.get(0);
                                    String skuType = skuDetails.getType();
                                    // A "subs" item is refused with SUBSCRIPTIONS_NOT_SUPPORTED
                                    // when the client flag tested here is false; other types skip
                                    // this check.
                                    if (skuType.equals("subs") && !client1.h) {
                                        BillingUtils.logWarning("BillingClient", "Current client doesn't support subscriptions.");
                                        billingResult = DeviceInfo.SUBSCRIPTIONS_NOT_SUPPORTED;
                                        client1.c(billingResult);
                                    } else {
                                        // Any non-default option counts as an extra parameter;
                                        // here that reduces to whether hasSkuPackageName was set.
                                        boolean isSubscriptionUpdate = params.vrPurchaseFlow || params.accountId != null || params.obfuscatedProfileId != null || params.prorationMode != 0 || params.hasSkuPackageName;
                                        // Extra options with the flag tested here false end in
                                        // EXTRA_PARAMS_NOT_SUPPORTED.
                                        if (isSubscriptionUpdate && !client1.j) {
                                            BillingUtils.logWarning("BillingClient", "Current client doesn't support extra params for buy intent.");
                                            billingResult = DeviceInfo.EXTRA_PARAMS_NOT_SUPPORTED;
                                            client1.c(billingResult);
                                        } else {
                                            // More than one item with the flag tested here false
                                            // ends in MULTI_ITEM_NOT_SUPPORTED.
                                            if (items.size() > 1 && !client1.o) {
                                                BillingUtils.logWarning("BillingClient", "Current client doesn't support multi-item purchases.");
                                                billingResult = DeviceInfo.MULTI_ITEM_NOT_SUPPORTED;
                                                client1.c(billingResult);
                                            } else {
                                                // Builds a log label from each item's string form,
                                                // separated by ", "; for two items A and B it
                                                // becomes "A, B", and one item gives just its own
                                                // string.
                                                String skuIdsString = "";

                                                for (int i = 0; i < items.size(); ++i) {
                                                    String skuIdsStringSNAPSHOT = String.valueOf(skuIdsString);
                                                    String currentSkuString = String.valueOf(items.get(i));
                                                    skuIdsString = (new StringBuilder(skuIdsStringSNAPSHOT.length() + currentSkuString.length())).append(skuIdsStringSNAPSHOT).append(currentSkuString).toString();
                                                    if (i < items.size() - 1) {
                                                        skuIdsString = (new StringBuilder(String.valueOf(skuIdsString).length() + 2)).append(skuIdsString).append(", ").toString();
                                                    }
                                                }

                                                skuIdsString = String.valueOf(skuIdsString);
                                                String APIActionSNAPSHOT = String.valueOf(skuType);
                                                // The capacity 41 is the combined length of
                                                // "Constructing buy intent for " (28) and ", item
                                                // type: " (13); the builder grows past it if needed.
                                                BillingUtils.logInfo("BillingClient", (new StringBuilder(skuIdsString.length() + 41 + APIActionSNAPSHOT.length())).append("Constructing buy intent for ").append(skuIdsString).append(", item type: ").append(APIActionSNAPSHOT).toString());
                                                Future future;
                                                // When this flag is set, a full extras Bundle is
                                                // built and sent through
                                                // BuyIntentExtraParamsCallable; otherwise AdCallback
                                                // gets only the SKU and its type.
                                                if (client1.j) {
                                                    boolean isSubscriptionConfig = client1.k;
                                                    boolean isPendingPurchaseEnabled = client1.p;
                                                    String APIAction = client1.b;
                                                    Bundle extraParams = new Bundle();
                                                    // The value of client1.b is sent under the key
                                                    // "playBillingLibraryVersion" in every extras Bundle
                                                    // built here.
                                                    extraParams.putString("playBillingLibraryVersion", APIAction);
                                                    // Optional extras are added only when set, so an
                                                    // empty or zero option leaves its key out of the
                                                    // Bundle.
                                                    if (params.prorationMode != 0) {
                                                        extraParams.putInt("prorationMode", params.prorationMode);
                                                    }

                                                    if (!TextUtils.isEmpty(params.accountId)) {
                                                        extraParams.putString("accountId", params.accountId);
                                                    }

                                                    if (!TextUtils.isEmpty(params.obfuscatedProfileId)) {
                                                        extraParams.putString("obfuscatedProfileId", params.obfuscatedProfileId);
                                                    }

                                                    if (params.vrPurchaseFlow) {
                                                        extraParams.putBoolean("vr", true);
                                                    }

                                                    if (!TextUtils.isEmpty(null)) {
                                                        extraParams.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                                                    }

                                                    if (!TextUtils.isEmpty(params.oldSkuPurchaseToken)) {
                                                        extraParams.putString("oldSkuPurchaseToken", params.oldSkuPurchaseToken);
                                                    }

                                                    if (!TextUtils.isEmpty(null)) {
                                                        extraParams.putString("oldSkuPurchaseId", null);
                                                    }

                                                    if (!TextUtils.isEmpty(null)) {
                                                        extraParams.putString("paymentsPurchaseParams", null);
                                                    }

                                                    // The "enablePendingPurchases" extra needs both
                                                    // client flags read above to be true.
                                                    if (isSubscriptionConfig && isPendingPurchaseEnabled) {
                                                        extraParams.putBoolean("enablePendingPurchases", true);
                                                    }

                                                    // Parallel lists with one entry per item in order,
                                                    // so index i in each list refers to the same SKU;
                                                    // the presence flags decide which lists are sent.
                                                    ArrayList<String> skuTokens = new ArrayList();
                                                    ArrayList<String> offerIdTokens = new ArrayList();
                                                    ArrayList<String> offerIds = new ArrayList();
                                                    ArrayList<Integer> offerTypes = new ArrayList();
                                                    ArrayList<String> serializedDocIds = new ArrayList();
                                                    int offerTypeSum = 0;
                                                    boolean isOfferIdPresent = false;
                                                    boolean isOfferIdTokenPresent = false;
                                                    boolean isDocIdPresent = false;
                                                    int searchTemplateCount = items.size();

                                                    String serializedDocId;
                                                    int classDefinitionMissedCount;
                                                    // classDefinitionMissedCount serves only as the item
                                                    // index here; it is reused as a 0/1 flag after this
                                                    // loop.
                                                    for (classDefinitionMissedCount = 0; classDefinitionMissedCount < searchTemplateCount; ++classDefinitionMissedCount) {
                                                        SkuDetails skuDetails1 = (SkuDetails) items.get(classDefinitionMissedCount);
                                                        if (!skuDetails1.b.optString("skuDetailsToken").isEmpty()) {
                                                            skuTokens.add(skuDetails1.b.optString("skuDetailsToken"));
                                                        }

                                                        String offerIdToken = "";
                                                        // offer_id_token comes from a fresh JSON parse; a
                                                        // JSONException leaves it as the empty string, which
                                                        // counts as absent.
                                                        try {
                                                            offerIdToken = new JSONObject(skuDetails1.a).optString("offer_id_token");
                                                        } catch (JSONException ignored) {
                                                        }

                                                        // Missing offer_id and serializedDocid values become
                                                        // empty strings, so every list keeps one entry per
                                                        // item.
                                                        String offerId = !skuDetails1.b.optString("offer_id").isEmpty() ? skuDetails1.b.optString("offer_id") : "";
                                                        int offerType = skuDetails1.b.optInt("offer_type");
                                                        serializedDocId = !skuDetails1.b.optString("serializedDocid").isEmpty() ? skuDetails1.b.optString("serializedDocid") : "";
                                                        offerIdTokens.add(offerIdToken);
                                                        // isOfferIdPresent becomes true once any item has a
                                                        // non-empty offer_id_token, and
                                                        // isOfferIdTokenPresent once any has a non-empty
                                                        // offer_id, despite the names.
                                                        isOfferIdPresent = isOfferIdPresent | !TextUtils.isEmpty(offerIdToken);
                                                        offerIds.add(offerId);
                                                        isOfferIdTokenPresent |= !TextUtils.isEmpty(offerId);
                                                        offerTypes.add(offerType);
                                                        // The OR of all offer types is non-zero if any item
                                                        // has a non-zero type; for types 0 and 2 it is 2, so
                                                        // the type list is sent.
                                                        offerTypeSum |= offerType;
                                                        isDocIdPresent |= !TextUtils.isEmpty(serializedDocId);
                                                        serializedDocIds.add(serializedDocId);
                                                    }

                                                    if (!skuTokens.isEmpty()) {
                                                        extraParams.putStringArrayList("skuDetailsTokens", skuTokens);
                                                    }

                                                    // Offer-id tokens require the flag tested here;
                                                    // without it the launch ends with
                                                    // OFFER_ID_TOKEN_NOT_SUPPORTED before any request is
                                                    // sent.
                                                    if (isOfferIdPresent) {
                                                        if (client1.m) {
                                                            extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                                        } else {
                                                            billingResult = DeviceInfo.OFFER_ID_TOKEN_NOT_SUPPORTED;
                                                            client1.c(billingResult);
                                                            break launchFlow;
                                                        }
                                                    }

                                                    if (isOfferIdTokenPresent) {
                                                        extraParams.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                                                    }

                                                    if (offerTypeSum != 0) {
                                                        extraParams.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                                                    }

                                                    if (isDocIdPresent) {
                                                        extraParams.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                                                    }

                                                    // Reused as a flag: 1 when the main SKU has a
                                                    // non-empty package string and "skuPackageName" is
                                                    // added, else 0; it feeds the version choice below.
                                                    classDefinitionMissedCount = 0;
                                                    if (!TextUtils.isEmpty(skuDetails.c())) {
                                                        extraParams.putString("skuPackageName", skuDetails.c());
                                                        classDefinitionMissedCount = 1;
                                                    }

                                                    if (!TextUtils.isEmpty(null)) {
                                                        extraParams.putString("accountName", null);
                                                    }

                                                    // The first item travels separately to the callable,
                                                    // so only items from index 1 on go into
                                                    // "additionalSkus" and "additionalSkuTypes"; with
                                                    // three items these lists hold items 1 and 2.
                                                    if (items.size() > 1) {
                                                        ArrayList<String> skusList = new ArrayList(items.size() - 1);
                                                        ArrayList skuTypes = new ArrayList(items.size() - 1);

                                                        for (searchTemplateCount = 1; searchTemplateCount < items.size(); ++searchTemplateCount) {
                                                            skusList.add(((SkuDetails) items.get(searchTemplateCount)).getSku());
                                                            skuTypes.add(((SkuDetails) items.get(searchTemplateCount)).getType());
                                                        }

                                                        extraParams.putStringArrayList("additionalSkus", skusList);
                                                        extraParams.putStringArrayList("additionalSkuTypes", skuTypes);
                                                    }

                                                    // A "PROXY_PACKAGE" extra on the intent that started
                                                    // this activity is forwarded as "proxyPackage",
                                                    // together with that package's versionName.
                                                    if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                                        serializedDocId = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                                                        extraParams.putString("proxyPackage", serializedDocId);

                                                        try {
                                                            extraParams.putString("proxyPackageVersion", client1.e.getPackageManager().getPackageInfo(serializedDocId, 0).versionName);
                                                        } catch (PackageManager.NameNotFoundException notFoundException) {
                                                            extraParams.putString("proxyPackageVersion", "package not found");
                                                        }
                                                    }

                                                    // The first matching rule wins: 15 needs the client
                                                    // flag n and a package string, then 9 if flag k is
                                                    // set, 7 for a VR flow, else 6. With an empty
                                                    // package string, k false and no VR flow, the value
                                                    // is 6.
                                                    int billingLibraryVersion;
                                                    if (client1.n && classDefinitionMissedCount != 0) {
                                                        billingLibraryVersion = 15;
                                                    } else if (client1.k) {
                                                        billingLibraryVersion = 9;
                                                    } else if (params.vrPurchaseFlow) {
                                                        billingLibraryVersion = 7;
                                                    } else {
                                                        billingLibraryVersion = 6;
                                                    }

                                                    // Both branches pass 5000L with the task, and the
                                                    // get below also waits at most 5000 ms.
                                                    future = client1.e(new BuyIntentExtraParamsCallable(client1, billingLibraryVersion, skuDetails, skuType, params, extraParams), 5000L, null, client1.c);
                                                } else {
                                                    future = client1.e(new AdCallback(client1, skuDetails, skuType), 5000L, null, client1.c);
                                                }

                                                try {
                                                    // A zero response code means success and the
                                                    // Bundle's "BUY_INTENT" PendingIntent is handed to
                                                    // ProxyBillingActivity; any other code becomes a
                                                    // PurchaseResult carrying the code and debug
                                                    // message.
                                                    Bundle result1 = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                                    int responseCode = BillingUtils.getResponseCode(result1, "BillingClient");
                                                    String debugMessage = BillingUtils.getDebugMessage(result1, "BillingClient");
                                                    if (responseCode != 0) {
                                                        // Capacity 52 is the 41 characters of the text plus
                                                        // 11, the longest an int prints, as in -2147483648.
                                                        BillingUtils.logWarning("BillingClient", (new StringBuilder(52)).append("Unable to buy item, Error response code: ").append(responseCode).toString());
                                                        billingResult = new PurchaseResult();
                                                        billingResult.responseCode = responseCode;
                                                        billingResult.debugMessage = debugMessage;
                                                        client1.c(billingResult);
                                                        break launchFlow;
                                                    } else {
                                                        Intent intent = new Intent(activity, ProxyBillingActivity.class);
                                                        intent.putExtra("BUY_INTENT", (PendingIntent) result1.getParcelable("BUY_INTENT"));
                                                        activity.startActivity(intent);
                                                    }
                                                } catch (TimeoutException timeoutException) {
                                                    String serializedDocId = String.valueOf(skuIdsString);
                                                    BillingUtils.logWarning("BillingClient", (new StringBuilder(serializedDocId.length() + 68)).append("Time out while launching billing flow: ; for sku: ").append(serializedDocId).append("; try to reconnect").toString());
                                                    billingResult = DeviceInfo.SERVICE_TIMEOUT;
                                                    client1.c(billingResult);
                                                    break launchFlow;
                                                } catch (CancellationException cancellationException) {
                                                    String serializedDocId = String.valueOf(skuIdsString);
                                                    BillingUtils.logWarning("BillingClient", (new StringBuilder(serializedDocId.length() + 68)).append("Time out while launching billing flow: ; for sku: ").append(serializedDocId).append("; try to reconnect").toString());
                                                    billingResult = DeviceInfo.SERVICE_TIMEOUT;
                                                    client1.c(billingResult);
                                                    break launchFlow;
                                                } catch (Exception exception) {
                                                    String serializedDocId = String.valueOf(skuIdsString);
                                                    BillingUtils.logWarning("BillingClient", (new StringBuilder(serializedDocId.length() + 69)).append("Exception while launching billing flow: ; for sku: ").append(serializedDocId).append("; try to reconnect").toString());
                                                    billingResult = DeviceInfo.SERVICE_DISCONNECTED;
                                                    client1.c(billingResult);
                                                    break launchFlow;
                                                }

                                                // Reached only after the buy intent was started;
                                                // every failure has left the block through break or
                                                // its own branch.
                                                billingResult = DeviceInfo.OK;
                                            }
                                        }
                                    }
                                }
                            }

                            // Only non-zero results are logged, with the debug message, which can
                            // be null for the fixed results; nothing is shown to the user here.
                            if (billingResult.responseCode != 0) {
                                Log.e("BillingSingleton", "Billing failed: + " + billingResult.debugMessage);
                            }
                        }
                    }
                } else {
                    // Shown when SKU details have not loaded, so there is no item to buy; the
                    // dialog is tagged "billingErrorDialog" in the fragment manager.
                    MessageDialog.newInstance(R.string.ok,
                            null,
                            R.string.dialog_google_payments_error,
                            R.string.error, android.R.drawable.ic_dialog_alert).show(getSupportFragmentManager(), "billingErrorDialog");
                }
            }
        });
        // Cancel reports RESULT_CANCELED to the caller and closes the screen without touching
        // billing.
        Button cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Closes the screen with RESULT_OK only when the changed key is "adverts" and its stored value
     * is true; other keys, or "adverts" set to false or removed, are ignored because getBoolean
     * then returns false.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if ("adverts".equals(key) && preferences.getBoolean(key, false)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Matches the registration in onCreate, so preference changes made after the screen is gone no
     * longer reach it and cannot call setResult or finish on a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        Settings2.getInstance(this).preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
}
