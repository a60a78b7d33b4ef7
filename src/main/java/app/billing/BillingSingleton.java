/*
 * Builds a billing client, connects it to the Play Store billing service and, once connected,
 * starts two queries: owned in-app purchases, handled by QueryPurchasesListener, and the details
 * of the "full" item, handled by SkuDetailsListener. The constructor creates the client with a
 * PurchaseUpdateListener and calls startConnection at once, so constructing the object starts the
 * whole chain. The listeners keep a reference to this object and write results back into its
 * shared state: prefs for ownership, and skuDetails, price, detailsLoaded and button for the
 * price. Each asynchronous request is scheduled with a 30000 ms timeout.
 */
package app.billing;

import billingutil.BillingUtils;

import a3.m_2;
import a3.n_2;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import com.android.billingclient.api.SkuDetails;

import e3.h4_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import w0.e_2;
import w0.k_2;
import w0.o_2;
import w0.q_2;
import w0.r_2;
import w0.s_2;
import w0.u_2;

import debts.Settings2;

/**
 * Connects to the billing service, checks whether the "full" item is owned
 * and loads its price.
 */
public class BillingSingleton {

  public static volatile BillingSingleton instance;

  public Settings2 prefs;                             // The application preferences...
  public Application context;                         // The current context.

  public com.android.billingclient.api.BillingClient billingClient; // The billing client.

  /**
   * Set to true by SkuDetailsListener once a non-empty details list has been stored; stays false
   * if the details query fails.
   */
  public boolean detailsLoaded               = false; // Indicates that the SKU details have been loaded.
  public       Button    button              = null;  // The Button that shows the price.
  /**
   * Filled by SkuDetailsListener, keyed by each SkuDetails entry's a() value, and read back under
   * the key "full".
   */
  public final Map<String, SkuDetails> skuDetails      = new HashMap<>();

  /**
   * Price text of the "full" item; stays null until a successful, non-empty details response
   * arrives.
   */
  public String price = null;

  /**
   * Create the BillingSingleton
   *
   * @param context The application context
   * @param button The button that shows the price, may be null
   */
  public BillingSingleton(final Application context, final Button button) {

    this.context = context;

    // Preferences are fetched here so the listeners can later set the adverts flag through
    // manager.prefs.
    prefs = Settings2.getInstance(context);

    // A null button leaves the field null, and SkuDetailsListener then skips setting any text.
    if ( button != null ) this.button = button;

    // Purchase updates pushed by the client go to this listener, which acknowledges completed
    // purchases.
    PurchaseUpdateListener purchaseUpdateListener = new PurchaseUpdateListener(this);

    if (context == null) {
      throw new IllegalArgumentException("Please provide a valid Context.");
    } else {
      // The client is created with the purchase listener and connected right away; with a null
      // context no client is built and the exception reaches the caller.
      this.billingClient = new com.android.billingclient.api.BillingClientImpl(null, true, context, purchaseUpdateListener);
      startConnection();
    }
  }

  /**
   * Connects the client if needed and routes each outcome (already connected, connecting, closed
   * or unavailable) into the same setup callback; only a successful bind returns without calling
   * it here.
   */
  public final void startConnection() {

    com.android.billingclient.api.BillingClient billingClient = this.billingClient;

    // A callback when the billing client connection is setup.
    w0.c_2 injected = new w0.c_2() {

      // Setup callback: on response code 0 it issues both queries in turn; any other code is only
      // logged, so nothing is queried and ownership and price stay unchanged.
      @Override
      public void a(final e_2 billingResult) {

        final int responseCode = billingResult.a;
        String debugMessage    = billingResult.b;

        if (responseCode == 0) {

          // Query Purchases Listener
          BillingSingleton manager = BillingSingleton.this;
          com.android.billingclient.api.BillingClient billingClient = manager.billingClient;
          QueryPurchasesListener listener = new QueryPurchasesListener(manager);
          com.android.billingclient.api.BillingClientImpl acb = (com.android.billingclient.api.BillingClientImpl)billingClient;

          e_2 billingResult2;
          // When acb.a() is false the purchase query is not started and the listener is called at
          // once with o_2.l and n_2.m.
          if (!acb.a()) {

            billingResult2 = o_2.l;
            a3.o_2<Object> e2 = m_2.k;
            listener.a(billingResult2, (List) n_2.m);

          } else if (TextUtils.isEmpty("inapp")) {

            BillingUtils.logWarning("BillingClient", "Please provide a valid SKU type.");
            billingResult2 = o_2.f;
            a3.o_2<Object> e1 = m_2.k;
            listener.a(billingResult2, (List) n_2.m);

          } else {

            // The purchase query for type "inapp" runs as a Callable through acb.e with a 30000 ms
            // timeout, and k_2 is given the same listener.
            Callable callable = new com.android.billingclient.api.c_2(acb, "inapp", listener);
            final Future result2 = acb.e(callable, 30000L, new k_2(listener), acb.b());
            // A null Future means no task was scheduled, so the listener is called here with
            // acb.d() and still receives a result.
            if (result2 == null) {

              billingResult2 = acb.d();
              a3.o_2<Object> e = m_2.k;
              listener.a(billingResult2, (List) n_2.m);
            }
          }

          // The details query starts right after the purchase query is issued, without waiting for
          // its result, so the two listeners may run in either order.
          final BillingSingleton inner = BillingSingleton.this;
          Objects.requireNonNull(inner);

          List<String> skuList = new ArrayList<>();
          skuList.add( "full" );
          // Only the "full" SKU is requested; ro is the copy of the list that the loop below
          // reads.
          final List<String> ro = new ArrayList(skuList);
          final com.android.billingclient.api.BillingClient billingClient3 = inner.billingClient;
          SkuDetailsListener skuDetailsResponseListener = new SkuDetailsListener(inner);

          final com.android.billingclient.api.BillingClientImpl acb2 = (com.android.billingclient.api.BillingClientImpl)billingClient3;

          e_2 billingResult3;
          e_2 e3;
          if (!acb2.a()) {
            billingResult3 = o_2.l;
            skuDetailsResponseListener.a(billingResult3, null);

          } else if (TextUtils.isEmpty("inapp")) {

            BillingUtils.logWarning("BillingClient", "Please fix the input params. SKU type can't be empty.");
            billingResult3 = o_2.f;
            skuDetailsResponseListener.a(billingResult3, null);

          } else {
            // Each SKU id becomes a q_2 entry; an empty id throws IllegalArgumentException before
            // any request is sent.
            List<q_2> skuRemoteList = new ArrayList<>();
            Iterator<String> iterator = ro.iterator();
            while(iterator.hasNext()) {
              final String skuId = iterator.next();
              if (TextUtils.isEmpty(skuId)) {
                throw new IllegalArgumentException("SKU must be set.");
              }
              skuRemoteList.add( new q_2(skuId) );
            }
            // Same scheduling pattern as the purchase query: 30000 ms timeout, u_2 given the
            // listener, and a direct call with acb.d() and a null list when no Future comes back;
            // a null list only leads to a logged error in SkuDetailsListener.
            Callable callable = new h4_2(acb2, "inapp", skuRemoteList, skuDetailsResponseListener);
            final Future result3 = acb2.e(callable, 30000L, new u_2(skuDetailsResponseListener), acb2.b());
            if (result3 == null) {
              e3 = acb2.d();
              skuDetailsResponseListener.a(e3, null);
            }
          }

        } else Log.d("BillingSingleton", "onBillingSetupFinished: " + responseCode + " " + debugMessage);
      }
    };

    final com.android.billingclient.api.BillingClientImpl acb = (com.android.billingclient.api.BillingClientImpl)billingClient;

    // When acb.a() is true the callback runs at once with o_2.k and no new binding is made.
    if (acb.a()) {

      BillingUtils.logInfo("BillingClient", "Service connection is valid. No need to re-initialize.");
      e_2 result = o_2.k;
      injected.a(result);

    } else {

      int state = acb.a;
      // With acb.a equal to 1 or 3 the callback is told at once and nothing is bound; any other
      // value, such as 0 after a failed attempt below, starts a new binding.
      if (state == 1) {

        BillingUtils.logWarning("BillingClient", "Client is already in the process of connecting to billing service.");
        e_2 result = o_2.d;
        injected.a(result);

      } else if (state == 3) {

        BillingUtils.logWarning("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
        e_2 result = o_2.l;
        injected.a(result);

      } else {

        // Setting acb.a to 1 before binding makes a second startConnection call during this
        // attempt take the state-1 branch instead of binding twice.
        acb.a = 1;

        s_2 broadcastManager = acb.d;
        r_2 receiver = (r_2)broadcastManager.k;
        Context receiverContext = (Context)broadcastManager.j;

        IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");

        // The purchases-updated receiver is registered only while receiver.b is false, and b is
        // set right after, so repeated connection attempts do not register it again.
        if (!receiver.b) {
          receiverContext.registerReceiver((r_2)receiver.c.k, intentFilter);
          receiver.b = true;
        }

        BillingUtils.logInfo("BillingClient", "Starting in-app billing setup.");
        // After a successful bind this method returns without calling the setup callback itself;
        // the callback has been handed to the w0.m_2 object stored in acb.g, which is the
        // connection given to bindService.
        acb.g = new w0.m_2(acb, injected);

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");

        PackageManager packageManager = acb.e.getPackageManager();
        // The implicit bind intent is resolved through the package manager, and only the first
        // match is used.
        List<ResolveInfo> billingServices = packageManager.queryIntentServices(intent, 0);
        if (billingServices != null && !billingServices.isEmpty()) {

          ResolveInfo ssi = billingServices.get(0);
          ServiceInfo serviceInfo = ssi.serviceInfo;
          String packageName;
          String className;
          if (serviceInfo != null) {

            packageName = serviceInfo.packageName;
            className   = serviceInfo.name;
            // The first match must come from the com.android.vending package and name a class;
            // otherwise a warning is logged and control falls through to the unavailable path.
            if ("com.android.vending".equals(packageName) && className != null) {
              ComponentName component = new ComponentName(packageName, className);
              Intent explicitServiceIntent = new Intent(intent);
              explicitServiceIntent.setComponent(component);
              explicitServiceIntent.putExtra("playBillingLibraryVersion", acb.b);
              // The explicit intent carries acb.b as the library version extra; flag 1 is
              // Context.BIND_AUTO_CREATE, and only a true return ends the method here.
              if (acb.e.bindService(explicitServiceIntent, acb.g, 1)) {
                BillingUtils.logInfo("BillingClient", "Service was bonded successfully.");
                return;
              }
              BillingUtils.logWarning("BillingClient", "Connection to Billing service is blocked.");
            } else {
              BillingUtils.logWarning("BillingClient", "The device doesn't have valid Play Store.");
            }
          }
        }

        // Reached when no service resolves, the first match has no service info or a wrong
        // package, or binding fails; resetting acb.a to 0 lets a later startConnection try again,
        // and the callback gets o_2.c.
        acb.a = 0;
        BillingUtils.logInfo("BillingClient", "Billing service unavailable on device.");
        e_2 result = o_2.c;
        injected.a(result);
      }
    }
  }
}
