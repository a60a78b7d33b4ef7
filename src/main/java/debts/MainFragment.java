/*
 * Runs the home screen: three buttons open the debt list pager at tabs 0, 1 and 2, and two totals
 * and their difference are shown in the chosen currency beside a banner ad. onCreate reads the
 * currency and ads settings from the Settings2 singleton and builds the currency formatter.
 * onCreateView binds the views. Each onStart then starts a TotalsLoadTask, which queries
 * DebtDatabase off the main thread and, back on it, writes the formatted totals and re-weights the
 * layout's bars. The settings menu opens SettingsActivity for result 0, and an OK result re-reads
 * both settings and reloads.
 */
package debts;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import app.core.DebtDatabase;
import com.torrinor.pdm.DebtListPagerActivity;
import com.torrinor.pdm.R;
import com.torrinor.pdm.SettingsActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import androidx.core.content.ContextCompat;

public class MainFragment extends Fragment {

  public ConstraintLayout constraintLayout;
  public NumberFormat currencyFormat;
  public TextView totalOwedToMeView, totalOwedByMeView, differenceView;
  public AdView adView;
  /**
   * A true adverts setting hides the banner, so the view shows ads only while this is false.
   */
  public boolean adsRemoved;
  public Settings2 preferences;

  /**
   * Static, so every instance shares the code last read from the settings; it is passed to each
   * TotalsLoadTask.
   */
  public static String currencyCode;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 0 is the one onOptionsItemSelected uses for SettingsActivity; any other code,
    // or a cancelled result, leaves everything as it was.
    switch (requestCode) {
      case 0:
        if (resultCode == Activity.RESULT_OK) {
          // Re-read, and reload the totals in the newly chosen currency: the load of onStart ran
          // before this result arrived.
          currencyCode = preferences.currency;
          currencyFormat.setCurrency(Currency.getInstance(currencyCode));
          new TotalsLoadTask(this).execute(currencyCode);
          adsRemoved = preferences.adverts;
          updateAdVisibility(!adsRemoved);
        }
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps this instance, and with it the formatter and settings fields, across configuration
    // changes instead of rebuilding it.
    setRetainInstance(true);
    setHasOptionsMenu(true);

    preferences = Settings2.getInstance(requireActivity());
    currencyCode = preferences.currency;
    // The device locale decides symbol placement and separators, while the currency set below
    // decides which symbol is used.
    currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
    currencyFormat.setCurrency(Currency.getInstance(currencyCode));
    adsRemoved = Settings2.getInstance(requireActivity()).adverts;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.fragment_main_menu, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_main, container, false);

    constraintLayout = view.findViewById(R.id.constraintLayout);

    Button main_button_debtor = view.findViewById(R.id.main_button_debtor);
    main_button_debtor.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openDebtList(MainFragment.this, 0);
      }
    });

    Button main_button_creditor = view.findViewById(R.id.main_button_creditor);
    main_button_creditor.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openDebtList(MainFragment.this, 1);
      }
    });

    Button main_button_reporting = view.findViewById(R.id.main_button_reporting);
    main_button_reporting.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openDebtList(MainFragment.this, 2);
      }
    });

    totalOwedToMeView = view.findViewById(R.id.main_totalOwedToMe_textView);
    totalOwedByMeView = view.findViewById(R.id.main_totalOwedByMe_textView);
    differenceView = view.findViewById(R.id.main_DifferenceAmount_textView);

    adView = view.findViewById(R.id.main_fragment_adView_bottom);
    // adView only exists from here on, so the first visibility update must wait for the view to be
    // inflated.
    updateAdVisibility(!adsRemoved);

    return view;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_item_share_app:
        Intent intent = new Intent();
        intent.setType("text/plain");
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.main_intent_subject));
        intent.putExtra(Intent.EXTRA_TEXT,
            getResources().getString(R.string.main_intent_text,
                getResources().getString(R.string.url)));

        // Wraps the send intent so the user always picks a target app rather than a remembered
        // default.
        intent = Intent.createChooser(intent, getString(R.string.main_intent_chooser_title));
        startActivity(intent);
        return true;
      case R.id.menu_item_settings:
        Intent settingsIntent = new Intent(requireActivity(), SettingsActivity.class);
        startActivityForResult(settingsIntent, 0);
        return true;
      default:
        return false;
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs on every start, so totals changed on the debt list screens are shown on return.
    new TotalsLoadTask(this).execute(currencyCode);
  }

  /**
   * Each time it is made visible, a fresh ad request is loaded.
   */
  public final void updateAdVisibility(boolean visible) {
    if (visible) {
      adView.setVisibility(View.VISIBLE);
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
    } else {
      adView.setVisibility(View.GONE);
    }
  }

  /**
   * Static with a weak reference, so a pending load does not keep a closed fragment in memory.
   */
  public static class TotalsLoadTask extends AsyncTask<String, Void, BigDecimal[]> {

    public WeakReference<MainFragment> fragmentRef;

    public TotalsLoadTask(MainFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public BigDecimal[] doInBackground(String... currency) {
      if (isCancelled()) {
        return null;
      }
      final MainFragment fragment = fragmentRef.get();
      // A fragment collected before the load started gives no result, as a detached one does.
      if (fragment == null) {
        return null;
      }
      // Both totals default to zero, so an empty query result shows zero rather than failing.
      BigDecimal[] values = {BigDecimal.ZERO, BigDecimal.ZERO};
      try {
        // The two queries differ only in the third argument: the result for 1 fills the first
        // total and the result for 0 fills the second, each taken from column 1 of the first row.
        List<String[]> rows = DebtDatabase.getInstance(fragment.requireActivity())
            .getBalancesByCurrency(null, currency[0], 1, 0);
        List<String[]> rows2 = DebtDatabase.getInstance(fragment.requireActivity())
            .getBalancesByCurrency(null, currency[0], 0, 0);
        if (!rows.isEmpty()) {
          values[0] = new BigDecimal(rows.get(0)[1]);
        }
        if (!rows2.isEmpty()) {
          // Stored as its absolute value, so the owed-by-me amount always displays as positive and
          // the difference below is computed from that positive amount.
          values[1] = new BigDecimal(rows2.get(0)[1]).abs();
        }
        return values;
      } catch (IllegalStateException e) {
        return null;
      }
    }

    @Override
    public void onPostExecute(BigDecimal[] result) {
      if (result == null) {
        return;
      }

      MainFragment fragment = fragmentRef.get();

      //Fragment was likely closed during AsyncTask
      if (fragment == null || fragment.isRemoving() || !fragment.isAdded()) {
        return;
      }

      BigDecimal owedToMeTotal = result[0];
      BigDecimal owedByMeTotal = result[1];

      int differenceColor;
      // Ties count as owed by me; for example, totals of 50 and 50, or both zero, colour the
      // difference with colorOwedByMe.
      if (owedByMeTotal.compareTo(owedToMeTotal) >= 0) {
        differenceColor = R.color.colorOwedByMe;
      } else {
        differenceColor = R.color.colorOwedToMe;
      }
      fragment.differenceView.setTextColor(ContextCompat.getColor(fragment.requireActivity(), differenceColor));

      fragment.totalOwedToMeView.setText(fragment.currencyFormat.format(owedToMeTotal));
      fragment.totalOwedByMeView.setText(fragment.currencyFormat.format(owedByMeTotal));
      fragment.differenceView.setText(fragment.currencyFormat.format(owedToMeTotal.subtract(owedByMeTotal)));

      // The names are crossed: oweToMeVal holds the owed-by-me total and oweMeByVal the owed-to-me
      // total.
      float oweToMeVal = owedByMeTotal.floatValue();
      float oweMeByVal = owedToMeTotal.floatValue();

      ConstraintSet mConstraintSet = new ConstraintSet();
      // Copy the current constraints of every child of the layout into the set; a child without
      // an id is rejected.
      mConstraintSet.clone(fragment.constraintLayout);
      // With nothing owed either way, the placeholders take all the width and the bars get none.
      if (oweToMeVal == 0 && oweMeByVal == 0) {
        mConstraintSet.setHorizontalWeight(R.id.main_OwedToMePlaceholderView, 1);
        mConstraintSet.setHorizontalWeight(R.id.main_OwedByMePlaceholderView, 1);
        mConstraintSet.setHorizontalWeight(R.id.main_OwedToMeView, 0);
        mConstraintSet.setHorizontalWeight(R.id.main_OwedByMeView, 0);
      } else {
        // Each placeholder gets the opposite total as its bar, so each pair of weights sums to the
        // grand total. With 30 owed to me and 10 owed by me, OwedToMePlaceholder gets 10 and
        // OwedToMeView 30, and OwedByMePlaceholder gets 30 and OwedByMeView 10, so the larger
        // total gets the wider bar.
        mConstraintSet.setHorizontalWeight(R.id.main_OwedToMePlaceholderView, oweToMeVal);
        mConstraintSet.setHorizontalWeight(R.id.main_OwedByMePlaceholderView, oweMeByVal);
        mConstraintSet.setHorizontalWeight(R.id.main_OwedToMeView, oweMeByVal);
        mConstraintSet.setHorizontalWeight(R.id.main_OwedByMeView, oweToMeVal);
      }
      mConstraintSet.applyTo(fragment.constraintLayout);
      fragment.constraintLayout.setConstraintSet(null);
    }
  }

  /**
   * The index travels as an int extra under this key: 0 is sent by the debtor button, 1 by the
   * creditor button and 2 by the reporting button.
   */
  public static void openDebtList(MainFragment fragment, int tabIndex) {
    Intent intent = new Intent(fragment.requireActivity(), DebtListPagerActivity.class);
    intent.putExtra("com.torrinor.PDM.tab_position", tabIndex);
    fragment.startActivity(intent);
  }
}
