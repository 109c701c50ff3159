/*
 * Drives the app's outer screens end to end under Robolectric: the main screen's tabs and
 * action-bar buttons, the pattern lock set up in Security and enforced on every screen, the
 * language choice, and the About screen. The helpers turn explicit intents into live activities,
 * read the next intent an activity started, tap settings rows by position, and replay a lock
 * pattern as real touch events. Each test follows one user path and checks what the user sees, the
 * intents started, and what ends up in shared preferences or the application.
 */
package com.veldavio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import com.veldavio.AppTestBase;
import com.veldavio.R;
import com.veldavio.data.LocaleOption;
import com.veldavio.data.MyApplication;
import com.veldavio.widget.FooterBarView;
import java.time.Duration;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

public class AppShellTest extends AppTestBase {
    /**
     * Four dots in the row-major numbering used by draw(): the whole top row, then the right dot
     * of the middle row. Saved, it becomes the text "0,1,2,5".
     */
    private static final int[] PATTERN = {0, 1, 2, 5};

    private static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    private static Intent next(Activity activity) {
        // Removes the intent from the shadow's queue of started activities, so each intent is read
        // once. Null means nothing more was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * The row is found by the enum ordinal, so SettingsItem order must match the order of the
     * settings list.
     */
    private static SettingsActivity tapRow(SettingsItem item) throws Exception {
        SettingsActivity settings = open(new Intent(app(), SettingsActivity.class));
        ListView list = settings.findViewById(R.id.list);
        int pos = item.ordinal();
        // Scrolls the row into view first, because getChildAt only reaches rows that are laid out.
        // The child index is the position minus the first visible position.
        list.setSelection(pos);
        idle();
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos,
                list.getItemIdAtPosition(pos));
        idle();
        return settings;
    }

    private static Intent settingsRow(SettingsItem item) throws Exception {
        return next(tapRow(item));
    }

    /** Draws the dots (row-major 0..8) on the pattern view as a finger would. */
    private static void draw(Activity activity, int... dots) {
        // Moves the main looper's clock 600 ms ahead, so work posted with a delay up to that long
        // runs before the next gesture starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View v = activity.findViewById(R.id.password_view);
        // Puts the view through one draw pass into an off-screen bitmap before any touch arrives.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        float side = Math.min(v.getWidth(), v.getHeight());
        // The dot size is a quarter of the square side, capped at the width of the dot bitmap. The
        // square is centred in the view, and the first dot centre lies half a dot in from its
        // corner.
        float dot = Math.min(side / 4,
                BitmapFactory.decodeResource(v.getResources(), R.drawable.passwd_round_original).getWidth());
        float left = (v.getWidth() - side) / 2 + dot / 2;
        float top = (v.getHeight() - side) / 2 + dot / 2;
        // The centres sit at left, left+step and left+2*step. Example: a 900x1200 view with a
        // 300-wide bitmap gives side 900, dot 225, left 112.5, top 262.5 and step 337.5, so dot 5
        // (column 2, row 1) is touched at (787.5, 600).
        float step = (side - dot) / 2;
        float x = 0, y = 0;
        for (int i = 0; i < dots.length; i++) {
            x = left + step * (dots[i] % 3);
            y = top + step * (dots[i] / 3);
            // Only the first dot sends ACTION_DOWN; every later dot is an ACTION_MOVE within the
            // same gesture.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0,
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The gesture ends with ACTION_UP at the last dot. With no dots, x and y stay 0 and the UP
        // arrives without a DOWN.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void startShowsTabsWithTitlesAndIconsAndLeavesOnSecondBack() throws Exception {
        // Starts from the launcher intent the package manager reports, so the test also checks
        // which activity the app declares as its entry point.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        AppMainActivity main = open(launch);
        TextView title = main.findViewById(R.id.actionbar_title);
        FooterBarView footer = main.findViewById(R.id.footer);
        assertEquals("VeldaVio", title.getText().toString());
        assertEquals(4, footer.getChildCount());

        // Visits tab 0 last, so the loop checks switching away from the first tab and back to it.
        // The loop leaves the main tab selected for the action-bar checks that follow.
        int[] tabs = {1, 2, 3, 0};
        int[] titles = {R.string.statistics, R.string.template_title, R.string.toolbox, R.string.app_name};
        Class<?>[] frags = {StatisticsFragment.class, TemplateFragment.class, ToolBoxFragment.class,
                MainFragment.class};
        // Each pair is {left icon shown, right icon shown} for the tab in the same slot. Only the
        // main tab shows both, and the tab at slot 1 (tab 2) shows just the right one.
        boolean[][] icons = {{false, false}, {false, true}, {false, false}, {true, true}};
        ViewGroup left = main.findViewById(R.id.actionbar_left);
        ViewGroup right = main.findViewById(R.id.actionbar_right);
        for (int i = 0; i < tabs.length; i++) {
            footer.getItemView(tabs[i]).performClick();
            idle();
            assertEquals(main.getText(titles[i]), title.getText());
            assertTrue(footer.getItemView(tabs[i]).isSelected());
            Fragment shown = null;
            for (Fragment f : main.getFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    // Fails if two fragments are visible at once. Exactly one fragment per tab may
                    // be shown.
                    assertNull(shown);
                    shown = f;
                }
            }
            assertEquals(frags[i], shown.getClass());
            assertEquals(icons[i][0], left.getChildAt(0).getVisibility() == View.VISIBLE);
            assertEquals(icons[i][1], right.getChildAt(0).getVisibility() == View.VISIBLE);
        }

        // The main tab is still selected here, so its left action-bar button opens Settings and
        // its right one opens Search.
        click(main, R.id.actionbar_left);
        assertEquals(SettingsActivity.class.getName(), next(main).getComponent().getClassName());
        click(main, R.id.actionbar_right);
        assertEquals(SearchActivity.class.getName(), next(main).getComponent().getClassName());

        // The first back press only shows a toast. A second press one second later on the shadow
        // clock finishes the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_back_again), toast());
        assertFalse(main.isFinishing());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void lockIsSetInSecurityAndGuardsEveryScreenUntilTurnedOff() throws Exception {
        SecurityActivity security = open(settingsRow(SettingsItem.SECURITY));
        Switch enable = security.findViewById(R.id.switch_enable_passwd);
        assertFalse(enable.isChecked());
        // Turning the switch on alone saves nothing; a pattern must be set next.
        enable.performClick();
        click(security, R.id.ll_set_password);
        // The pattern screen is started for a result, so the test takes it from the for-result
        // queue and hands its result back later with receiveResult.
        Intent ask = shadowOf(security).getNextStartedActivityForResult().intent;
        PasswordActivity setter = open(ask);
        draw(setter, PATTERN);
        // After the first drawing, the prompt changes to the second-step text. The second,
        // matching drawing finishes the screen with RESULT_OK.
        assertEquals(setter.getText(R.string.passwd_settting_second),
                ((TextView) setter.findViewById(R.id.text)).getText());
        draw(setter, PATTERN);
        assertTrue(setter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setter).getResultCode());
        shadowOf(security).receiveResult(ask, Activity.RESULT_OK, shadowOf(setter).getResultIntent());
        click(security, R.id.ll_security_level);
        // The negative button closes the level dialog without a change, so the level stays "Low".
        // Choosing item 1 then sets it to "High".
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(latestDialog().isShowing());
        assertEquals("Low", ((TextView) security.findViewById(R.id.tv_security_level)).getText());
        click(security, R.id.ll_security_level);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("High", ((TextView) security.findViewById(R.id.tv_security_level)).getText());
        click(security, R.id.actionbar_right);
        assertTrue(security.isFinishing());
        SharedPreferences prefs = app().getSharedPreferences("config", 0);
        // The pattern is stored as its dot numbers joined by commas, and the level as the chosen
        // item index.
        assertEquals("0,1,2,5", prefs.getString("sp_local_grid_passwd", null));
        assertEquals(1, prefs.getInt("local_passwd_level", -1));

        // A screen-off broadcast is what turns the lock on. After it, both the main screen and
        // About start the same pattern screen instead of showing their own content.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(app().isLockActive());
        AppMainActivity main = open(new Intent(app(), AppMainActivity.class));
        Intent gate = next(main);
        assertEquals(PasswordActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals(gate.getComponent(), next(open(new Intent(app(), AboutActivity.class))).getComponent());
        PasswordActivity lock = open(gate);
        // A different fourth dot is rejected with a toast, and the screen stays open.
        draw(lock, 0, 1, 2, 4);
        assertEquals(lock.getString(R.string.err_invalid_passwd), toast());
        assertFalse(lock.isFinishing());
        lock.onBackPressed();
        // Back on the lock screen starts the home intent instead of returning to the app, and the
        // lock stays on.
        assertTrue(next(lock).hasCategory(Intent.CATEGORY_HOME));
        assertTrue(app().isLockActive());
        lock = open(gate);
        draw(lock, PATTERN);
        assertFalse(app().isLockActive());
        assertTrue(lock.isFinishing());

        // With a pattern set, the Security row first opens the pattern screen. Only after the
        // correct pattern is the Security screen started.
        PasswordActivity check = open(settingsRow(SettingsItem.SECURITY));
        draw(check, PATTERN);
        security = open(next(check));
        enable = security.findViewById(R.id.switch_enable_passwd);
        assertTrue(enable.isChecked());
        enable.performClick();
        click(security, R.id.actionbar_right);
        // Turning the switch off and saving drops the lock config and leaves an empty pattern
        // string in preferences.
        assertNull(app().getLockConfig());
        assertEquals("", prefs.getString("sp_local_grid_passwd", null));
    }

    @Test
    public void newPatternIsRefusedWhenShortOrRepeatedWrongAndSaveNeedsOne() throws Exception {
        SecurityActivity security = open(new Intent(app(), SecurityActivity.class));
        // Enables the lock without ever setting a pattern. Saving must then refuse with a toast
        // and keep the screen open.
        security.<Switch>findViewById(R.id.switch_enable_passwd).performClick();
        click(security, R.id.actionbar_right);
        assertEquals(security.getString(R.string.err_empty_passwd), toast());
        assertFalse(security.isFinishing());

        // The "setting-mode" extra opens the pattern screen for entering a new pattern rather than
        // for checking one.
        Intent ask = new Intent(app(), PasswordActivity.class).putExtra("setting-mode", true);
        PasswordActivity setter = open(ask);
        TextView hint = setter.findViewById(R.id.text);
        // Three dots are below the accepted length.
        draw(setter, 0, 1, 2);
        assertEquals(setter.getString(R.string.err_passwd_too_short), toast());
        draw(setter, PATTERN);
        // A second drawing that differs from the first is refused, and the prompt returns to the
        // first step, so the user starts over.
        draw(setter, 0, 1, 2, 4);
        assertEquals(setter.getString(R.string.err_different_passwd), toast());
        assertEquals(setter.getText(R.string.passwd_settting_first), hint.getText());
        assertFalse(setter.isFinishing());
        // Backing out starts nothing and reports RESULT_CANCELED to the caller.
        setter.onBackPressed();
        assertNull(next(setter));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setter).getResultCode());
    }

    @Test
    public void languageChosenInSettingsIsAppliedAtNextStart() throws Exception {
        assertFalse(Locale.SIMPLIFIED_CHINESE.equals(app().getResources().getConfiguration().locale));
        tapRow(SettingsItem.LANGUAGE);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(LocaleOption.SYSTEM.ordinal());
        idle();
        // Choosing the system option does not kill the process.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        tapRow(SettingsItem.LANGUAGE);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(LocaleOption.ZH.ordinal());
        idle();
        // Choosing Chinese kills the process, so the new language only takes effect on the next
        // start. The choice is kept in the application state.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(LocaleOption.ZH, app().getLocale());

        // Running the application's onCreate again stands in for the next start in the same test
        // runtime. That is when the chosen locale is applied to the resources configuration.
        app().onCreate();
        assertEquals(Locale.SIMPLIFIED_CHINESE, app().getResources().getConfiguration().locale);
        SettingsActivity settings = open(new Intent(app(), SettingsActivity.class));
        assertEquals("设置", ((TextView) settings.findViewById(R.id.actionbar_title)).getText().toString());
    }

    @Test
    public void aboutShowsVersionAndItsUpdateIconAnswersNoUpdate() throws Exception {
        AboutActivity about = open(settingsRow(SettingsItem.ABOUT));
        // The version label is built from resources.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version)).getText());
        // The right action-bar icon checks for an update and answers with the "none" toast. The
        // left icon closes the screen.
        click(about, R.id.actionbar_right);
        assertEquals(about.getString(R.string.update_none), toast());
        click(about, R.id.actionbar_left);
        assertTrue(about.isFinishing());
    }
}
