/*
 * Drives the other-apps screen, ActivityOtherAppActivity, end to end under Robolectric at a fixed
 * window size. Each test installs apps through Start, opens the screen from the main screen's row,
 * waits until the list has loaded, and then reads rows, search results, fast-scroller state or
 * search-bar state. Static helpers carry the shared steps: open returns an unstarted controller,
 * settled waits for the footer row, rows and row read the laid-out children, touch and grabThumb
 * synthesise gestures, and idle advances the main looper's clock. Only laid-out children are read,
 * so a long list is seen only as far as it fits on screen.
 */
package com.oplus.multiapp.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.coui.appcompat.searchview.COUISearchBar;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.multiapp.R;
import com.oplus.multiapp.Start;
import com.oplus.multiapp.ui.other.view.COUIAppListFastScroller;
import com.oplus.multiapp.ui.settings.ActivitySettingsActivity;
import com.oplus.multiapp.utils.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The pixel positions used in the drag and scroll tests depend on this fixed screen size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class OtherAppScreenTest {

    /**
     * Twenty titles, two for each initial from A to J, so each letter gets 2/20 of the fast-scroll
     * track, and C begins at index 4.
     */
    static final String[] NAMES = {"Apple", "Atlas", "Banana", "Berry", "Camera", "Clock", "Drive",
            "Dune", "Email", "Echo", "Files", "Forum", "Games", "Gallery", "Health", "Home", "Inbox",
            "Ink", "Jobs", "Jazz"};

    /** Starts the main screen, taps its "Other apps" row and builds the activity it started. */
    static ActivityController<ActivityOtherAppActivity> open() throws Exception {
        SharedPreferenceUtil.saveBoolean(RuntimeEnvironment.getApplication(), "is_agree_user_protocol", true);
        Activity main = Start.launch();
        PreferenceFragmentCompat fragment = Start.fragment(main);
        PreferenceGroup others = fragment.findPreference("multi_app_others_app");
        // The others group only becomes visible once the main screen has its data, so clicking
        // earlier would hit a hidden row.
        Start.settle(() -> others.isVisible());
        others.getPreference(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The controller is returned unstarted so that each test chooses its own lifecycle steps,
        // for example create().start() to see the loading view before resume.
        return Robolectric.buildActivity(ActivityOtherAppActivity.class, intent);
    }

    /** Waits (under load, a while) until the list shows its footer row: the data has come. */
    static RecyclerView settled(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The footer is taken to be the last laid-out child with no title view, so an empty list
        // never counts as loaded.
        BooleanSupplier footerShown = () -> list.getChildCount() > 0
                && list.getChildAt(list.getChildCount() - 1).findViewById(R.id.title) == null;
        // Settling is retried up to five times. If the footer still has not shown, the list is
        // returned as it is and the caller's assertions report the state.
        for (int i = 0; i < 5 && !footerShown.getAsBoolean(); i++) {
            Start.settle(footerShown);
        }
        return list;
    }

    /** The laid-out rows: "title | status", "(disabled)" when so, "-" for a row without text. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.title);
            TextView status = row.findViewById(R.id.coui_statusText1);
            rows.add(title == null ? "-" : title.getText() + " | " + status.getText()
                    + (row.isEnabled() ? "" : " (disabled)"));
        }
        return rows;
    }

    /**
     * Returns the first laid-out row whose title text matches exactly, or null when no such row is
     * on screen.
     */
    static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.title);
            if (text != null && text.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static void touch(View view, int action, float x, float y) {
        // The event comes from MotionEvent's pool and is recycled once it has been dispatched.
        // Down time and meta state are both 0.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void idle(int millis) {
        // Moves the main looper's clock forward by millis and runs whatever falls due, including
        // animation frames and delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void opensWithTitleBackArrowAndLoadingView() throws Exception {
        Start.install("com.example.notes", "Notes");
        // The activity is created and started but not resumed, so the test can see the loading
        // view before the data arrives.
        ActivityController<ActivityOtherAppActivity> controller = open().create().start();
        Activity activity = controller.get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        View loading = activity.findViewById(R.id.loading_app_container_set);
        assertEquals(activity.getString(R.string.multi_app_title_other_apps), toolbar.getTitle());
        assertEquals(View.VISIBLE, loading.getVisibility());

        controller.resume().visible();
        settled(activity);
        assertEquals(View.GONE, loading.getVisibility());
        // The back arrow is found as the toolbar's ImageButton child, and clicking it must finish
        // the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listsOtherAppsCreatedFirstAndDisablesThemAtTheLimit() throws Exception {
        Start.install("com.tencent.mm", "WeChat");
        String[] names = {"Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot"};
        for (String name : names) {
            Start.install("com.example." + name.toLowerCase(), name);
        }
        // Five of the six apps get status 1. The expected rows list those five first, marked On,
        // and then the uncreated Alpha as Off and disabled.
        for (String name : new String[] {"Bravo", "Charlie", "Delta", "Echo", "Foxtrot"}) {
            OplusMultiAppManager.getInstance().setMultiAppStatus("com.example." + name.toLowerCase(), 1);
        }
        Activity activity = open().setup().get();

        assertEquals(List.of("-", "-", "Bravo | On", "Charlie | On", "Delta | On", "Echo | On",
                "Foxtrot | On", "Alpha | Off (disabled)", "-"), rows(settled(activity)));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view_group).getVisibility());
    }

    @Test
    public void showsTheEmptyViewWithoutAppsAndDisablesRowsInMinorMode() throws Exception {
        Start.install("com.tencent.mm", "WeChat");
        // With only this one package installed, the screen shows its empty view and hides the
        // list, so that package is not counted among the listed apps.
        Activity activity = open().setup().get();
        Start.settle(() -> activity.findViewById(R.id.empty_view_group).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view_group).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());

        // With minors_mode_enabled set to 1, even a lone uncreated app is shown disabled, and the
        // search bar is disabled too.
        Settings.Secure.putInt(activity.getContentResolver(), "minors_mode_enabled", 1);
        Start.install("com.example.notes", "Notes");
        Activity minor = open().setup().get();
        assertEquals(List.of("-", "-", "Notes | Off (disabled)", "-"), rows(settled(minor)));
        assertFalse(minor.findViewById(R.id.search_view).isEnabled());
    }

    @Test
    public void draggingTheThumbBringsTheLettersFirstAppBelowTheBars() throws Exception {
        for (String name : NAMES) {
            Start.install("com.example." + name.toLowerCase(), name);
        }
        Activity activity = open().setup().get();
        RecyclerView list = settled(activity);
        // The fast scroller is the list's first item decoration.
        COUIAppListFastScroller scroller = (COUIAppListFastScroller) list.getItemDecorationAt(0);
        // a frame is drawn (the scroller takes the list's size there), then the user swipes up
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        float x = list.getWidth() / 2f;
        // A 300 px upward swipe in 20 px steps, from y 800 to 500, followed by 100 ms of looper
        // time.
        touch(list, MotionEvent.ACTION_DOWN, x, 800);
        for (int y = 780; y >= 500; y -= 20) {
            touch(list, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(list, MotionEvent.ACTION_UP, x, 500);
        idle(100);

        // the finger finds the thumb at the right edge and drags it to C's share of the track
        float edge = list.getWidth() - 2;
        grabThumb(list, scroller);
        Resources res = activity.getResources();
        int thumb = res.getDimensionPixelSize(R.dimen.fast_scroller_vertical_thumb_height);
        // The top of the thumb's travel is the thumb top margin plus the background's top shadow
        // padding.
        int top = scroller.getThumbTopMargin() + res.getDimensionPixelSize(
                R.dimen.fast_scroller_vertical_thumb_background_drawable_shadow_padding_top);
        // The track is the distance the thumb's centre can travel: the list height minus the
        // bottom margin, the top offset and the thumb height.
        int track = list.getHeight() - scroller.getThumbBottomMargin() - top - thumb;
        // C starts at 4 of 20 entries, so the target is the thumb's resting centre plus 4/20 of
        // the track, plus 1 px to land past the B/C boundary. For example, with a 500 px track the
        // offset is 100 + 1 px.
        float y = top + thumb / 2f + track * 4f / NAMES.length + 1;
        touch(list, MotionEvent.ACTION_MOVE, edge, y);
        assertEquals("C", scroller.getMessage());
        touch(list, MotionEvent.ACTION_UP, edge, y);
        idle(100);

        View bar = activity.findViewById(R.id.search_view);
        // The bars' bottom is the lower of the app bar's bottom and the search bar's bottom edge,
        // and Camera, the first C entry, must start exactly there.
        int barsBottom = Math.max(activity.findViewById(R.id.appbar_layout).getBottom(),
                (int) (bar.getY() + bar.getHeight()));
        View camera = row(list, "Camera");
        assertEquals(barsBottom, camera.getTop());
        // The row before Camera must end at the same line, so no gap or overlap is left under the
        // bars.
        assertEquals(list.getChildAt(list.indexOfChild(camera) - 1).getBottom(), barsBottom);

        // grabbed while the list still moves and held past the hide delay, the thumb stays held;
        // a cancelled gesture lets it go
        int held = grabThumb(list, scroller);
        // The thumb is released, the list is set moving with smoothScrollBy, and the thumb is
        // pressed again. Then 2500 ms pass with the finger still down.
        touch(list, MotionEvent.ACTION_UP, edge, held);
        list.smoothScrollBy(0, 50);
        touch(list, MotionEvent.ACTION_DOWN, edge, held);
        idle(2500);
        assertTrue(scroller.isDragging());
        touch(list, MotionEvent.ACTION_CANCEL, edge, held);
        assertFalse(scroller.isDragging());
    }

    /** Feels up the right edge for the thumb and holds it; gives its height. */
    static int grabThumb(RecyclerView list, COUIAppListFastScroller scroller) {
        // Probes upward from the list's bottom in 10 px steps. A DOWN that does not grab the thumb
        // is followed by a CANCEL, so the next probe starts a fresh gesture.
        float edge = list.getWidth() - 2;
        int y = list.getHeight();
        for (; !scroller.isDragging() && y > 0; y -= 10) {
            touch(list, MotionEvent.ACTION_DOWN, edge, y);
            if (!scroller.isDragging()) {
                touch(list, MotionEvent.ACTION_CANCEL, edge, y);
            }
        }
        // The loop subtracts 10 once more after the DOWN that grabbed, so 10 is added back. For
        // example, a grab at y 700 exits with y at 690 and returns 700.
        return y + 10;
    }

    /** The search results, the highlighted part in brackets. */
    static List<String> results(Activity activity) {
        // The 50 ms give the search filter time to post its results before they are read.
        idle(50);
        return Start.searchResults(activity);
    }

    @Test
    public void searchFindsLatinPinyinAndInitialsAndCloses() throws Exception {
        Start.install("com.example.gallery", "Gallery");
        Start.install("com.example.games", "Games");
        Start.install("com.example.weread", "微信读书");
        Start.install("com.example.notes", "Notes");
        ActivityController<ActivityOtherAppActivity> controller = open().setup();
        Activity activity = controller.get();
        settled(activity);
        COUISearchBar bar = activity.findViewById(R.id.search_view);
        View mask = activity.findViewById(R.id.background_mask);
        EffectiveAnimationView noResult = activity.findViewById(R.id.img);
        bar.performClick();
        idle(1000);
        bar.getSearchEditText().setText("ga");
        // Latin input matches title prefixes case-insensitively, and the matched part is
        // bracketed.
        assertEquals(List.of("[Ga]llery", "[Ga]mes"), results(activity));
        bar.getSearchEditText().setText("weixin");
        // The pinyin spelling matches the first two characters, and the initials match all four.
        assertEquals(List.of("[微信]读书"), results(activity));
        bar.getSearchEditText().setText("wxds");
        assertEquals(List.of("[微信读书]"), results(activity));
        bar.getSearchEditText().setText("zz");
        // Robolectric never reports the window visible, so Lottie holds the play until its view
        // is; the platform tells the view when the window shows
        noResult.onVisibilityAggregated(true);
        assertEquals(View.GONE, activity.findViewById(R.id.resultList).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyContainer).getVisibility());
        assertTrue(noResult.isAnimating());

        // The functional button closes the search (state 0) and brings the main list back. A tap
        // on the mask, and a back press, also close the search, and the back press does not finish
        // the activity.
        bar.getFunctionalButton().performClick();
        idle(1000);
        assertEquals(0, bar.getSearchState());
        assertEquals(View.GONE, activity.findViewById(R.id.resultContainer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recycler_view).getVisibility());
        bar.performClick();
        idle(1000);
        assertEquals(View.VISIBLE, mask.getVisibility());
        mask.performClick();
        idle(1000);
        assertEquals(0, bar.getSearchState());
        bar.performClick();
        idle(1000);
        activity.onBackPressed();
        assertEquals(0, bar.getSearchState());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rowsAndResultsOpenTheirSettingsForAResultThatUpdatesTheRow() throws Exception {
        Start.install("com.example.notes", "Notes");
        ActivityController<ActivityOtherAppActivity> controller = open().setup();
        RecyclerView list = settled(controller.get());
        // Clicking a row starts the settings screen for a result, with the package passed as
        // pkgName.
        row(list, "Notes").performClick();
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(ActivitySettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("com.example.notes", started.intent.getStringExtra("pkgName"));

        // The list screen is paused and stopped while settings is in front, as it would be on a
        // device.
        controller.pause().stop();
        ActivitySettingsActivity settings = Robolectric.buildActivity(ActivitySettingsActivity.class,
                started.intent).setup().get();
        PreferenceFragmentCompat fragment = Start.fragment(settings);
        Start.settle(() -> fragment.findPreference("app_cloning_switch_pref") != null);
        fragment.findPreference("app_cloning_switch_pref").performClick();
        // The condition never holds, so settle runs for its full time, which lets the switch's
        // work complete.
        Start.settle(() -> false);
        settings.onBackPressed();
        // The settings result is handed back to the list screen by hand, using the code and intent
        // that settings set.
        shadowOf(controller.get()).receiveResult(started.intent, shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());
        // The restart and resume reload the screen, and the row then reads On.
        controller.restart().start().resume();
        Start.settle(() -> rows(list).contains("Notes | On"));
        assertEquals(List.of("-", "-", "Notes | On", "-"), rows(list));

        COUISearchBar bar = controller.get().findViewById(R.id.search_view);
        bar.performClick();
        bar.getSearchEditText().setText("no");
        assertEquals(List.of("[No]tes"), results(controller.get()));
        ((RecyclerView) controller.get().findViewById(R.id.resultList)).getChildAt(0).performClick();
        started = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals("com.example.notes", started.intent.getStringExtra("pkgName"));
    }

    @Test
    public void scrollingShrinksTheSearchBarAndReleaseSnapsIt() throws Exception {
        for (String name : NAMES) {
            Start.install("com.example." + name.toLowerCase(), name);
        }
        Activity activity = open().setup().get();
        RecyclerView list = settled(activity);
        COUISearchBar bar = activity.findViewById(R.id.search_view);
        float x = list.getWidth() / 2f;
        // A 40 px drag in 5 px steps spaced 16 ms apart leaves the list offset at 20, with the
        // search bar partly shrunk.
        touch(list, MotionEvent.ACTION_DOWN, x, 600);
        for (int y = 595; y >= 560; y -= 5) {
            idle(16);
            touch(list, MotionEvent.ACTION_MOVE, x, y);
        }
        idle(500);
        assertEquals(20, list.computeVerticalScrollOffset());
        assertTrue(bar.getSearchViewAnimateHeightPercent() < 1);
        assertTrue(bar.getHeight() < activity.getResources().getDimensionPixelSize(R.dimen.coui_design_search_view_height));

        // On release the list returns to offset 0 and the bar to its full design height.
        touch(list, MotionEvent.ACTION_UP, x, 560);
        idle(1000);
        assertEquals(0, list.computeVerticalScrollOffset());
        assertEquals(1f, bar.getSearchViewAnimateHeightPercent(), 0f);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.coui_design_search_view_height), bar.getHeight());
    }

    @Test
    public void aRestoredSearchReopensOnceOnly() throws Exception {
        Start.install("com.example.notes", "Notes");
        ActivityController<ActivityOtherAppActivity> controller = open().setup();
        settled(controller.get());
        ((COUISearchBar) controller.get().findViewById(R.id.search_view)).performClick();
        // The open search survives recreate once (state 1). After it is closed, a pause and resume
        // leave it closed, so the saved state is used only once.
        controller.recreate();
        settled(controller.get());
        COUISearchBar bar = controller.get().findViewById(R.id.search_view);
        assertEquals(1, bar.getSearchState());

        bar.getFunctionalButton().performClick();
        controller.pause().resume();
        settled(controller.get());
        assertEquals(0, bar.getSearchState());
    }
}
