/*
 * When an acknowledgement result has response code 0, sets the adverts flag on the manager's
 * preferences and also writes it to storage with apply.
 */
package app.billing;

import android.content.SharedPreferences;

import debts.Settings2;

import w0.b_2;
import w0.e_2;

public class AcknowledgeListener implements b_2 {

  public final BillingSingleton manager;

  public AcknowledgeListener(final BillingSingleton manager) {
    this.manager = manager;
  }

  @Override
  public void a(e_2 billingResult) {

    if ( billingResult.a == 0 ) {
      Settings2 prefs = this.manager.prefs;
      prefs.adverts = true;
      SharedPreferences.Editor editor = prefs.preferences.edit();
      editor.putBoolean("adverts", true);
      editor.apply();
    }
  }
}
