/*
 * Exercises library code built into the app's classes, one test per area: component registration
 * and providers, the many roles of DebtDatabase (chosen by which constructor is called), menu
 * wrapping and ad-asset parsing, tinting and styled attributes, and Arabic shaping, session
 * tracking and dialogs. Each test builds its own input, prints what it gets and asserts the
 * expected values. DebtDatabase.instance is static state that platformInfo sets, so clearRegistry
 * resets it after every test to keep the tests independent of their order.
 */
package examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentController;
import androidx.fragment.app.FragmentHostCallback;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.crashlytics.internal.settings.Settings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import ad.support.ArabicShaper;
import ad.support.DismissListener;
import ad.support.ErrorReporter;
import ad.support.ProgressBarFactory;
import ad.support.SessionTracker;
import app.attrs.ThemeAttrs;
import app.colorstate.ColorStateLists;
import app.core.DebtDatabase;
import app.core.LibraryInfo;
import app.core.LibraryInfoFactory;
import app.core.LibraryVersion;
import app.core.LibraryVersionComponent;
import app.core.LibraryVersionInfo;
import app.inject.DoubleCheck;
import app.inject.InstanceFactory;
import app.tint.StyleableAttrs;
import app.tint.TintTypedArrays;
import assets.DataAsset;
import assets.ImageAsset;
import assets.TitleAsset;
import assets.XhtmlAsset;
import beacon.Beacon;
import com.torrinor.pdm.R;
import menu.BaseMenuWrapper;
import menu.MenuItemImpl;
import menu.ObjectWrapper;

/**
 * Does the part of each library runtime whose code was merged into the app's classes: calls each
 * piece as its caller would, on input made here, and prints what it gives. The app's own
 * Application does not start, so none of its singletons outlive the example.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LibraryPiecesExample {

    final Application context = RuntimeEnvironment.getApplication();

    @After
    public void clearRegistry() {
        // A static registry left behind by platformInfo would add its library versions to any
        // later LibraryInfo built in the same run.
        DebtDatabase.instance = null;
    }

    @Test
    public void platformInfo() {
        // The registry contributes lib-b through its delegate set, while lib-a comes from the
        // component list; the expected user agent puts lib-a first and lib-b second, each as
        // name/version and separated by a space.
        DebtDatabase registry = new DebtDatabase();
        ((Set<Object>) registry.delegate).add(new LibraryVersion("lib-b", "2.0"));
        DebtDatabase.instance = registry;
        LibraryInfo info = (LibraryInfo) LibraryInfoFactory.INSTANCE.create(new ComponentRuntime(Arrays.asList(LibraryVersionComponent.forLibrary("lib-a", "1.0"))));
        System.out.println("user agent: " + info.getUserAgent());
        assertEquals("lib-a/1.0 lib-b/2.0", info.getUserAgent());

        // This version is computed from the Context when the set is built, here the
        // targetSdkVersion, which the assert expects to be 29.
        ComponentRuntime container = new ComponentRuntime(Arrays.asList(LibraryVersionComponent.forLibraryWithContext("app",
                appContext -> String.valueOf(appContext.getApplicationInfo().targetSdkVersion))));
        // The container must hold a Context before setOf runs, because the component's lambda
        // reads its application info from it.
        container.instances.put(Context.class, context);
        Set<Object> versions = container.setOf(LibraryVersionInfo.class);
        System.out.println("from the context: " + versions);
        assertEquals(Collections.singleton(new LibraryVersion("app", "29")), versions);
    }

    @Test
    public void providers() {
        // The one-element array lets the lambdas change the count; three get() calls must leave it
        // at 1 and keep returning "value 1".
        int[] made = new int[1];
        DoubleCheck<Object> once = new DoubleCheck<>(() -> "value " + ++made[0]);
        System.out.println(once.get() + ", " + once.get() + ", " + once.get() + "; provider ran " + made[0] + " time(s)");
        assertEquals(1, made[0]);
        assertEquals("value 1", once.get());

        // made is already 1, so the outer get() bumps it to 2 and calls get() again from inside
        // its own provider; that nested call bumps it to 3 and gives "inner", so the outer result
        // would be "inner and more". The test passes only if DoubleCheck refuses this with
        // IllegalStateException.
        DoubleCheck<Object>[] reentrant = new DoubleCheck[1];
        reentrant[0] = new DoubleCheck<>(() -> ++made[0] == 2 ? reentrant[0].get() + " and more" : "inner");
        try {
            reentrant[0].get();
            throw new AssertionError("re-entrant creation was accepted");
        } catch (IllegalStateException refused) {
            System.out.println("re-entrant: " + refused.getMessage());
        }
        // InstanceFactory must give back the very object it was built with, not a copy.
        assertSame(made, new InstanceFactory<>(made).get());
    }

    @Test
    public void debtDatabaseRoles() throws Exception {
        // The casts pick which DebtDatabase constructor runs, since the class has overloads for
        // many argument types; here a provider of a clock fixed at 0 yields a scheduler config
        // with a 30000 ms delay for DEFAULT and DEVICE_IDLE required for VERY_LOW.
        SchedulerConfig config = (SchedulerConfig) new DebtDatabase((javax.inject.Provider<Object>) () -> (com.google.android.datatransport.runtime.time.Clock) () -> 0L).get();
        System.out.println("scheduler: " + config.getValues());
        assertEquals(30000, config.getValues().get(Priority.DEFAULT).getDelta());
        assertTrue(config.getValues().get(Priority.VERY_LOW).getFlags().contains(SchedulerConfig.Flag.DEVICE_IDLE));

        // org.json accepts the unquoted keys; cache_duration 60 must come out as
        // cacheDurationSeconds.
        Settings settings = new DebtDatabase(new adsupport.SettingsParser(6))
                .parseSettings(new JSONObject("{settings_version:3,cache_duration:60,features:{collect_reports:false}}"));
        assertEquals(60, settings.cacheDurationSeconds);
        List<String> logged = new ArrayList<>();
        // The logged entry shows that the origin passed on for a "purchase" event is "clx".
        new DebtDatabase((analytics.AnalyticsConnector) (origin, name, params) -> logged.add(origin + " " + name)).logEvent("purchase", new Bundle());
        assertEquals(Collections.singletonList("clx purchase"), logged);
        // The directory must exist once the getter returns, so isDirectory is true for a fresh
        // run.
        assertTrue(new DebtDatabase(context, 8).getCrashlyticsDirectory().isDirectory());

        FrameLayout parent = new FrameLayout(context);
        View overlaid = new View(context);
        // The view sits only in the parent's overlay, so removeView must take it out of the
        // overlay; afterwards it has no parent.
        parent.getOverlay().add(overlaid);
        new DebtDatabase(parent).removeView(overlaid);
        assertNull(overlaid.getParent());

        adview.AdViewHolder holder = new adview.AdViewHolder();
        holder.adView = new com.google.android.gms.internal.ads.InternalAdView();
        // One call must reach the held ad view exactly once, counted in muteChanges.
        new DebtDatabase(holder).onMuteChanged(true);
        assertEquals(1, holder.adView.muteChanges);

        Object[] scaleType = new Object[1];
        // The delegate gets the scale type wrapped in an ObjectWrapper; unwrapping value must give
        // CENTER_CROP back unchanged.
        new DebtDatabase((nativead.MediaViewDelegate) wrapped -> scaleType[0] = ((ObjectWrapper<?>) wrapped).value).setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        assertEquals(ImageView.ScaleType.CENTER_CROP, scaleType[0]);

        // Beacons keep the order of the JSON array, so index 1 is the second URL.
        Vector<Beacon> beacons = (Vector<Beacon>) new DebtDatabase(new JSONObject("{beacons:['https://b/1','https://b/2']}"), 10).delegate;
        assertEquals("https://b/2", beacons.get(1).url);
        // media_type 1 gives "javascript" as the resource, and media_type 0 gives null.
        assertEquals("javascript", new DebtDatabase(new JSONObject("{media_type:1}"), 0).getJavaScriptResource());
        assertNull(new DebtDatabase(new JSONObject("{media_type:0}"), 0).getJavaScriptResource());
        System.out.println("settings " + settings.cacheDurationSeconds + " s, logged " + logged + ", beacons " + beacons.size());
    }

    @Test
    public void menuPieces() throws Exception {
        MenuItemImpl home = new MenuItemImpl(context, 0, 42, 0, 0, "Home");
        // Each setter returns the item, so the calls chain; the uppercase shortcut 'H' must read
        // back as 'h', and hiding the item leaves it enabled.
        home.setCheckable(true).setChecked(true).setVisible(false).setAlphabeticShortcut('H');
        home.setIconTintList(ColorStateList.valueOf(Color.RED));
        home.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        // The assert expects the item's id to be android.R.id.home, not the 42 passed to the
        // constructor.
        assertEquals(android.R.id.home, home.getItemId());
        assertTrue(home.isChecked() && !home.isVisible() && home.isEnabled());
        assertEquals('h', home.getAlphabeticShortcut());
        assertNotNull(home.getIcon());

        BaseMenuWrapper<Object> wrapper = new BaseMenuWrapper<Object>(context, "menu") {};
        // Wrapping the same item twice must return the same wrapper object, so the wrapper keeps
        // the ones it has made.
        MenuItem wrapped = wrapper.wrapMenuItem(home);
        assertSame(wrapped, wrapper.wrapMenuItem(home));
        assertEquals("Home", wrapped.getTitle());
        SubMenu more = new MenuBuilder(context).addSubMenu("More");
        SubMenu wrappedMore = wrapper.wrapSubMenu(more);
        assertSame(wrappedMore, wrapper.wrapSubMenu(more));
        // An item added through the wrapped submenu must appear in the original MenuBuilder
        // submenu at index 0.
        wrappedMore.add("Inside");
        assertEquals("Inside", more.getItem(0).getTitle());

        // Each entry of native.assets becomes a typed object in list order: title, image (w 320
        // read as width), data and xhtml.
        ObjectWrapper<List<Object>> assets = new ObjectWrapper<>(new JSONObject("{native:{assets:["
                + "{title:{text:'Shop now'}},{img:{url:'https://a/i.png',type:3,w:320,h:50}},{data:{type:2,value:'Sale'}},{xhtml:{content:'<b>x</b>'}}]}}"));
        assertEquals("Shop now", ((TitleAsset) assets.value.get(0)).text);
        assertEquals(320, ((ImageAsset) assets.value.get(1)).width);
        assertEquals("Sale", ((DataAsset) assets.value.get(2)).value);
        assertEquals("<b>x</b>", ((XhtmlAsset) assets.value.get(3)).content);
        Bundle params = new Bundle();
        params.putString("method", "email");
        List<String> breadcrumbs = new ArrayList<>();
        ObjectWrapper<Object> receiver = new ObjectWrapper<>();
        // No receiver is registered yet, so this event is dropped; only "login" reaches the
        // breadcrumbs, as "$A$:" followed by JSON of its name and parameters.
        receiver.onEvent("dropped", params);
        receiver.registerReceiver(breadcrumbs::add);
        receiver.onEvent("login", params);
        assertEquals(Collections.singletonList("$A$:{\"name\":\"login\",\"parameters\":{\"method\":\"email\"}}"), breadcrumbs);
        // With the plain test context the "gads:enabled" flag reads false.
        assertEquals(false, new ObjectWrapper<>(context).getFlag("gads:enabled"));
        ObjectWrapper<FragmentController> fragments = new ObjectWrapper<>(new FragmentHostCallback<Object>(context, new Handler(Looper.getMainLooper()), 0) {
            @Override
            public Object onGetHost() {
                return null;
            }
        });
        // The controller has to be attached and moved to the created state before the fragment
        // added below can reach the added state.
        fragments.value.attachHost(null);
        fragments.value.dispatchCreate();
        Fragment added = new Fragment();
        fragments.getFragmentManager().beginTransaction().add(added, "piece").commit();
        // commit() only schedules the transaction, so it is run here before isAdded is checked.
        fragments.executePendingTransactions();
        assertTrue(added.isAdded());
        System.out.println("wrapped " + wrapped.getClass().getSimpleName() + ", " + assets.value.size() + " assets, breadcrumbs " + breadcrumbs);
    }

    @Test
    public void tintColorStateAndAttributes() {
        // Index 0 of this array is colorAccent and index 1 is homeAsUpIndicator; the array is
        // recycled once both reads are done.
        TypedArray theme = new ContextThemeWrapper(context, R.style.AppTheme).obtainStyledAttributes(new int[] {R.attr.colorAccent, R.attr.homeAsUpIndicator});
        assertEquals(context.getColor(R.color.colorAccent), TintTypedArrays.getColorStateList(context, theme, 0).getDefaultColor());
        assertNotNull(TintTypedArrays.getDrawable(context, theme, 1));
        theme.recycle();
        // The two strings are taken one character at a time: a, d, b, e, then the leftover c gives
        // "adbec".
        assertEquals("adbec", TintTypedArrays.interleave("abc", "de"));

        // The pressed colour 0x40FF0000 must come back with alpha 0x80 both for the selected state
        // and as the default, and the 0x2000FF00 entry does not show in either result.
        ColorStateList ripple = ColorStateLists.createColorStateList(new ColorStateList(
                new int[][] {{android.R.attr.state_pressed}, {}}, new int[] {0x40FF0000, 0x2000FF00}));
        assertEquals(0x80FF0000, ripple.getColorForState(new int[] {android.R.attr.state_selected}, 0));
        assertEquals(0x80FF0000, ripple.getDefaultColor());

        AttributeSet layout = Robolectric.buildAttributeSet().addAttribute(android.R.attr.orientation, "vertical")
                .addAttribute(android.R.attr.layout_gravity, "center").addAttribute(R.attr.spanCount, "3")
                .addAttribute(R.attr.reverseLayout, "true").addAttribute(R.attr.statusBarBackground, "#ff0000")
                .addAttribute(R.attr.layout_keyline, "2").build();
        // Each attribute array gets its own TypedArray, and the index passed to getInt or
        // getBoolean is a position in that array: orientation 0, reverseLayout 8 and spanCount 9
        // in StyleableAttrs.attrs, statusBarBackground 1 in attrsFirst, layout_gravity 0 and
        // layout_keyline 6 in attrsSecond.
        TypedArray list = context.obtainStyledAttributes(layout, StyleableAttrs.attrs);
        TypedArray parent = context.obtainStyledAttributes(layout, ThemeAttrs.attrsFirst);
        TypedArray child = context.obtainStyledAttributes(layout, ThemeAttrs.attrsSecond);
        System.out.println("orientation " + list.getInt(0, -1) + ", spanCount " + list.getInt(9, 1) + ", reverseLayout " + list.getBoolean(8, false)
                + ", statusBarBackground " + Integer.toHexString(parent.getColor(1, 0)) + ", layout_gravity " + child.getInt(0, -1)
                + ", layout_keyline " + child.getInt(6, -1) + ", accent " + Integer.toHexString(ripple.getDefaultColor()));
        // "vertical" resolves to 1, and layout_gravity "center" resolves to 17, the value of
        // Gravity.CENTER.
        assertEquals(1, list.getInt(0, -1));
        assertEquals(3, list.getInt(9, 1));
        assertTrue(list.getBoolean(8, false));
        assertEquals(0xffff0000, parent.getColor(1, 0));
        assertEquals(17, child.getInt(0, -1));
        assertEquals(2, child.getInt(6, -1));
    }

    @Test
    public void adSupport() {
        ArabicShaper shaper = new ArabicShaper();
        int[] word = {1576, 1610, 1578};
        StringBuilder shaped = new StringBuilder();
        // In connected text the first letter of the word takes its initial form, the middle one
        // its medial form and the last one its final form.
        shaped.appendCodePoint(shaper.glyphForms.get(word[0]).initialForm)
                .appendCodePoint(shaper.glyphForms.get(word[1]).medialForm)
                .appendCodePoint(shaper.glyphForms.get(word[2]).finalForm);
        System.out.println("shaped: " + shaped);
        assertEquals("\uFE91\uFEF4\uFE96", shaped.toString());

        org.robolectric.Shadows.shadowOf(context).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Zeroing sessionStart makes the first refresh begin a new session; the second refresh
        // must keep that same start, and the stored KEY_SESSION value must match it.
        SessionTracker.sessionStart = 0;
        SessionTracker.refreshSession(context);
        long session = SessionTracker.sessionStart;
        // The incremented sequence number is saved before the second refresh, and that refresh
        // must not reset the stored value of 1.
        SessionTracker.saveLong(context, "KEY_SEQ_NO", ++SessionTracker.sequenceNumber);
        SessionTracker.refreshSession(context);
        assertEquals(session, SessionTracker.sessionStart);
        assertEquals(session, SessionTracker.loadLong(context, "KEY_SESSION"));
        assertEquals(1, SessionTracker.loadLong(context, "KEY_SEQ_NO"));
        // report takes the exception without throwing it, so the test carries on.
        ErrorReporter.report(new IllegalStateException("reported, not thrown"));

        // A newly created progress bar is expected to start invisible.
        assertEquals(View.INVISIBLE, ProgressBarFactory.createProgressBar(context, android.R.attr.progressBarStyleHorizontal).getVisibility());
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(Robolectric.setupActivity(android.app.Activity.class))
                .setPositiveButton("OK", new DismissListener()).show();
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's dismissal runs through the main looper, so the looper is idled before
        // isShowing is checked.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
    }
}
