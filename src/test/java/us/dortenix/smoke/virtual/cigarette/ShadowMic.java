package us.dortenix.smoke.virtual.cigarette;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.time.Duration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The microphone, answering the level that a test sets, and the screen: after each frame of the
 * main looper, the window is drawn if CigarView was invalidated, as a hardware-accelerated screen
 * redraws only invalidated views.
 */
@Implements(MediaRecorder.class)
public class ShadowMic extends ShadowMediaRecorder {
    /** 27000 / 2700 = 10, a breath above every threshold. */
    public static int level = 27000;

    @Implementation
    protected int getMaxAmplitude() {
        return level;
    }

    /** Runs the app's clock for ms, a 16 ms frame at a time, drawing the window onto screen. */
    public static void play(CigarActivity activity, Bitmap screen, long ms) {
        View window = activity.getWindow().getDecorView();
        // A frame advances the clock by 1 ms, not Robolectric's 15, so ticks keep their pace.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        for (long end = SystemClock.uptimeMillis() + ms; SystemClock.uptimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (activity.cigarView.isDirty()) {
                window.draw(new Canvas(screen));
            }
        }
    }
}
