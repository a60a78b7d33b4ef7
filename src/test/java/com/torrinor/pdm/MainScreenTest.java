/*
 * Checks MainActivity's home screen: the debt totals and their colour, the weighted bars, the
 * buttons and menu, and the banner. Tests seed data with saveDebt and setPaid from AppTestBase
 * before calling start. start builds the activity and runs idle so the loaded totals are shown
 * before the assertions.
 */
package com.torrinor.pdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;

import debts.MainFragment;

public class MainScreenTest extends AppTestBase {

    /**
     * setup drives create, start and resume; idle then lets the totals load finish and post its
     * result.
     */
    MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static float weight(MainActivity activity, int id) {
        // The bars are sized by ConstraintLayout horizontal weights, read from each view's layout
        // params.
        return ((ConstraintLayout.LayoutParams) activity.findViewById(id).getLayoutParams()).horizontalWeight;
    }

    @Test
    public void showsTotalsOfOpenDebtsInTheChosenCurrency() {
        saveDebt("Ann", "10", "USD", true, false);
        saveDebt("Bob", "5.50", "USD", true, false);
        saveDebt("Ann", "3", "USD", false, false);
        saveDebt("Cid", "100", "USD", true, true);
        saveDebt("Dee", "40", "EUR", true, false);
        // Owed to me is 10 + 5.50 = 15.50 and owed by me is 3, so the difference is 12.50; the 100
        // debt with its last flag set and the EUR debt are left out.
        MainActivity activity = start();
        assertEquals("$15.50", text(activity, R.id.main_totalOwedToMe_textView));
        assertEquals("$3.00", text(activity, R.id.main_totalOwedByMe_textView));
        assertEquals("$12.50", text(activity, R.id.main_DifferenceAmount_textView));
        // A positive difference takes the owed-to-me colour.
        assertEquals(ContextCompat.getColor(app, R.color.colorOwedToMe),
                ((TextView) activity.findViewById(R.id.main_DifferenceAmount_textView)).getCurrentTextColor());
        // the bars: each its own total, its placeholder the other one
        assertEquals(15.5f, weight(activity, R.id.main_OwedToMeView), 0.001f);
        // Each placeholder takes the other side's total, so 15.5 against 3 splits each row in that
        // ratio.
        assertEquals(3f, weight(activity, R.id.main_OwedToMePlaceholderView), 0.001f);
        assertEquals(3f, weight(activity, R.id.main_OwedByMeView), 0.001f);
        assertEquals(15.5f, weight(activity, R.id.main_OwedByMePlaceholderView), 0.001f);
    }

    @Test
    public void showsZerosWithoutDebts() {
        MainActivity activity = start();
        assertEquals("$0.00", text(activity, R.id.main_totalOwedToMe_textView));
        assertEquals("$0.00", text(activity, R.id.main_totalOwedByMe_textView));
        assertEquals("$0.00", text(activity, R.id.main_DifferenceAmount_textView));
        // A zero difference takes the owed-by-me colour, so only a positive one gets the other.
        assertEquals(ContextCompat.getColor(app, R.color.colorOwedByMe),
                ((TextView) activity.findViewById(R.id.main_DifferenceAmount_textView)).getCurrentTextColor());
        // With both totals zero, the placeholder gets weight 1 and the bar 0.
        assertEquals(1f, weight(activity, R.id.main_OwedToMePlaceholderView), 0.001f);
        assertEquals(0f, weight(activity, R.id.main_OwedToMeView), 0.001f);
        // a load whose fragment was collected before it ran gives nothing to show
        assertNull(new MainFragment.TotalsLoadTask(null).doInBackground("USD"));
    }

    @Test
    public void buttonsAndMenuStartTheirScreens() {
        MainActivity activity = start();
        // The three buttons map, in this order, to tab positions 0, 1 and 2 passed to the pager.
        int[] buttons = {R.id.main_button_debtor, R.id.main_button_creditor, R.id.main_button_reporting};
        for (int tab = 0; tab < 3; tab++) {
            activity.findViewById(buttons[tab]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(DebtListPagerActivity.class.getName(), intent.getComponent().getClassName());
            // The -1 default makes a missing extra fail the check.
            assertEquals(tab, intent.getIntExtra("com.torrinor.PDM.tab_position", -1));
        }
        shadowOf(activity).clickMenuItem(R.id.menu_item_share_app);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing wraps the SEND intent in a chooser, so the real intent is the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.url)));
        shadowOf(activity).clickMenuItem(R.id.menu_item_settings);
        // Settings is started for a result, so it appears among activities started for result.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void bannerShowsOnlyWhileUnpaid() {
        AdView unpaid = start().findViewById(R.id.main_fragment_adView_bottom);
        assertEquals(View.VISIBLE, unpaid.getVisibility());
        // An unpaid start shows the banner and gives it a request.
        assertNotNull(unpaid.request);
        setPaid();
        // After setPaid, a freshly started activity hides the banner as GONE.
        AdView paid = start().findViewById(R.id.main_fragment_adView_bottom);
        assertEquals(View.GONE, paid.getVisibility());
    }
}
