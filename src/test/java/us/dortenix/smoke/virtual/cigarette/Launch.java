/*
 * Runs one session second by second, printing the burn progress, whether the tip is lit, any
 * showing dialog and any started activity, then saves the last frame drawn as a PNG.
 */
package us.dortenix.smoke.virtual.cigarette;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app and plays it: mvn -q test -Dtest=Launch [-Dlevel=27000] [-Dseconds=10].
 * level is the microphone's amplitude (a breath is above 13500); the screen is saved to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMic.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        // These are system properties set with -D; when absent, the level falls back to 27000 (an
        // amplitude of 10) and the duration to 10 seconds.
        ShadowMic.level = Integer.getInteger("level", 27000);
        CigarActivity activity = Robolectric.buildActivity(CigarActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        // Sized from the decor view after setup, when the window has its laid-out size.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        for (int s = 1; s <= Integer.getInteger("seconds", 10); s++) {
            ShadowMic.play(activity, screen, 1000);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            Intent started = shadowOf(activity).getNextStartedActivity();
            System.out.printf("%2d s: progress %d, tip %s%s%s%n", s,
                    activity.cigarView.getProgress(),
                    (Boolean) ReflectionHelpers.getField(activity.cigarView, "smoking") ? "lit" : "out",
                    dialog != null && dialog.isShowing() ? ", dialog: " + shadowOf(dialog).getTitle() : "",
                    started != null ? ", started: " + started : "");
            // Stops once the cigar has burnt down and the activity is finishing, so no later
            // seconds run on a finished activity.
            if (activity.isFinishing()) {
                break;
            }
        }
        // The relative path resolves against the working directory; since play() draws only dirty
        // frames, the image holds the last frame actually drawn.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
