/*
 * Drives CigarActivity under Robolectric. ShadowMic answers the microphone's amplitude, and play()
 * runs the clock and draws the window onto a bitmap, so tests can check burn progress, pixel
 * colours, dialogs, started activities and preference flags. Ad attempts are counted from the log
 * lines that the StartAppAd stub writes. Each test sets the level through start() before the
 * activity is built, and it shares the package-named preferences file with the dialogs.
 */
package us.dortenix.smoke.virtual.cigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMic.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CigarActivityTest {
    /**
     * Expected ARGB pixels: LIT and OUT for the tip while burning or out, BACKGROUND for empty
     * screen, and BODY for the cigar at the bottom edge.
     */
    private static final int LIT = 0xFFFF5722, OUT = 0xFF757575, BACKGROUND = 0xFF1A1A1A,
            BODY = 0xFFF2EEE4;
    private static final String MARKET = "market://details?id=us.dortenix.smoke.virtual.cigarette";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(),
            Context.MODE_PRIVATE);
    private final Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);

    /**
     * The level is set before setup(), which runs create through resume, so the activity's first
     * amplitude reads already see it.
     */
    private static ActivityController<CigarActivity> start(int level) {
        ShadowMic.level = level;
        return Robolectric.buildActivity(CigarActivity.class).setup();
    }

    /**
     * Samples the pixel the tests treat as the tip: the horizontal centre, 40 px below the current
     * progress.
     */
    private int tip(CigarActivity activity) {
        return screen.getPixel(activity.screenWidth / 2, activity.cigarView.getProgress() + 40);
    }

    /**
     * Each StartAppAd stub call logs one line under this tag, so the count grows by one per showAd
     * or onBackPressed.
     */
    private static int startAppShows() {
        return ShadowLog.getLogsForTag("StartAppAd").size();
    }

    /**
     * Also gives null when the latest dialog was dismissed, so a closed dialog counts as none.
     */
    private static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * A button click reaches its listener through a posted message, so the looper is idled before
     * the caller checks prefs or started activities.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsFullScreenUnlitWithHelpUntilDeclinedThenAnAd() {
        CigarActivity activity = start(0).get();
        // At level 0 nothing is breathed, so after 100 ms progress is still 0 and the tip is
        // unlit; with fresh preferences, help is shown.
        ShadowMic.play(activity, screen, 100);
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(0, activity.cigarView.getProgress());
        assertTrue(tip(activity) != LIT);
        assertEquals("Help", shadowOf(dialog()).getTitle());
        int firstStartShows = startAppShows();
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);

        start(0);
        assertNull(dialog());
        // The second start must log more ad attempts than the first: with 0 on the first start it
        // needs at least 1, and with 1 at least 2.
        assertTrue(startAppShows() - firstStartShows > firstStartShows);
    }

    @Test
    public void smokesWhileBreathedOnAndGoesOutWhenQuiet() {
        // 27000 / 2700 gives an amplitude of 10, a breath; after a second some pixel in rows 0 to
        // progress + 20 must differ from the background.
        CigarActivity activity = start(27000).get();
        ShadowMic.play(activity, screen, 1000);
        int progress = activity.cigarView.getProgress();
        assertEquals(LIT, tip(activity));
        boolean dust = false;
        for (int y = 0; y < progress + 21; y++) {
            for (int x = 0; x < activity.screenWidth; x++) {
                dust |= screen.getPixel(x, y) != BACKGROUND;
            }
        }
        assertTrue(dust);

        ShadowMic.level = 0;
        ShadowMic.play(activity, screen, 500);
        // After going quiet, progress moves exactly 2 more over 500 ms, and then the tip shows
        // OUT.
        assertEquals(progress + 2, activity.cigarView.getProgress());
        assertEquals(OUT, tip(activity));
        // play() redraws only a dirty CigarView, so this forces one frame, which paints the body
        // down to the bottom row.
        activity.cigarView.invalidate();
        ShadowMic.play(activity, screen, 16);
        assertEquals(BODY, screen.getPixel(activity.screenWidth / 2, activity.screenHeight - 1));
    }

    @Test
    public void storedSpeedSetsThresholdAndStep() {
        // Each row is a stored speed, a threshold and a step. A level of threshold × 2700 gives
        // exactly the threshold and must not burn, so the test is strict; one more unit, as with
        // 13501 / 2700 ≈ 5.0004 at speed 2, must move progress by 2.
        int[][] speedThresholdStep = {{0, 6, 1}, {2, 5, 2}, {4, 4, 4}, {6, 3, 6}};
        for (int[] c : speedThresholdStep) {
            prefs.edit().putInt("speed", c[0]).commit();
            CigarActivity activity = start(c[1] * 2700).get();
            ShadowMic.play(activity, screen, 300);
            assertEquals("speed " + c[0], 0, activity.cigarView.getProgress());
            ShadowMic.level++;
            for (int frame = 0; frame < 4 && activity.cigarView.getProgress() == 0; frame++) {
                ShadowMic.play(activity, screen, 16);
            }
            assertEquals("speed " + c[0], c[2], activity.cigarView.getProgress());
        }
    }

    @Test
    public void burntDownTo35PercentOpensFirstRunWhichLightsANewCigar() {
        CigarActivity activity = start(27000).get();
        // Five seconds at full breath burn the cigar down; the body bitmap ends at 35% of the
        // screen height or 1 px less, for example 279 or 280 on an 800 px screen.
        ShadowMic.play(activity, screen, 5000);
        assertTrue(activity.isFinishing());
        Bitmap body = ReflectionHelpers.getStaticField(CigarView.class, "cigarDownBitmap");
        int end = activity.screenHeight * 280 / 800;
        assertTrue(body.getHeight() <= end && body.getHeight() > end - 2);
        assertEquals(FirstRun.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());

        FirstRun firstRun = Robolectric.buildActivity(FirstRun.class).setup().get();
        firstRun.findViewById(R.id.light).performClick();
        assertEquals(CigarActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(firstRun.isFinishing());
    }

    @Test
    public void helpAndRateFromTheMenu() {
        prefs.edit().putBoolean("nevershowhelp", true).commit();
        CigarActivity activity = start(0).get();
        assertNull(dialog());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals("Help", shadowOf(dialog()).getTitle());

        shadowOf(activity).clickMenuItem(R.id.action_settings2);
        assertEquals(MARKET, shadowOf(app).getNextStartedActivity().getDataString());
        // From here startActivity throws for an intent that nothing resolves, so the second Rate
        // must start nothing and show an ad instead.
        shadowOf(app).checkActivities(true);
        int shows = startAppShows();
        shadowOf(activity).clickMenuItem(R.id.action_settings2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(startAppShows() > shows);
    }

    /**
     * Starts a new activity and expects no reminder at 9.9 s but one by 10.1 s; it returns null if
     * the reminder never appears.
     */
    private AlertDialog remindAfterTenSeconds() {
        CigarActivity activity = start(0).get();
        ShadowMic.play(activity, screen, 9900);
        assertNull(dialog());
        ShadowMic.play(activity, screen, 200);
        return dialog();
    }

    @Test
    public void rateReminderAndItsAnswers() {
        prefs.edit().putBoolean("nevershowhelp", true).commit();
        // Later sets neither flag. Rate sets rated and opens the market page, and afterwards the
        // reminder stays away and an ad shows. With rated cleared, Never sets nevershowrate.
        click(remindAfterTenSeconds(), AlertDialog.BUTTON_NEUTRAL);
        assertFalse(prefs.getBoolean("rated", false) || prefs.getBoolean("nevershowrate", false));

        click(remindAfterTenSeconds(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("rated", false));
        assertEquals(MARKET, shadowOf(app).getNextStartedActivity().getDataString());
        int shows = startAppShows();
        assertNull(remindAfterTenSeconds());
        assertTrue(startAppShows() > shows);

        prefs.edit().putBoolean("rated", false).commit();
        click(remindAfterTenSeconds(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("nevershowrate", false));
        assertNull(remindAfterTenSeconds());
    }

    @Test
    public void stopReleasesMicAndTicksResumeRestartsThemBackTellsStartApp() {
        ActivityController<CigarActivity> controller = start(27000);
        CigarActivity activity = controller.get();
        // The recorder is read by reflection from soundMeter so that its shadow state can be
        // checked after stop.
        MediaRecorder mic = ReflectionHelpers.getField(
                ReflectionHelpers.getField(activity, "soundMeter"), "recorder");
        controller.pause().stop();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED,
                ((ShadowMediaRecorder) Shadow.extract(mic)).getState());
        int progress = activity.cigarView.getProgress();
        // While stopped, 500 ms must leave progress unchanged; after restart and resume it must
        // grow again.
        ShadowMic.play(activity, screen, 500);
        assertEquals(progress, activity.cigarView.getProgress());

        controller.restart().resume();
        ShadowMic.play(activity, screen, 500);
        assertTrue(activity.cigarView.getProgress() > progress);

        activity.onBackPressed();
        // The newest StartAppAd line must come from onBackPressed, and back must finish the
        // activity.
        assertTrue(ShadowLog.getLogsForTag("StartAppAd").get(startAppShows() - 1).msg
                .startsWith("onBackPressed"));
        assertTrue(activity.isFinishing());
    }
}
