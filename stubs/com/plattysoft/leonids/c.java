package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for the Leonids particle library, which no registry here serves: a small particle
 * system under the names its callers use. The particles are drawn in a view of their own laid over
 * the activity's content and moved on the main looper every frame. Speeds are in px per ms.
 */
public class c {
    /** Changes a particle as it ages. */
    public interface Modifier {
        void apply(Particle particle, long age);
    }

    public static class Particle {
        public int alpha;
        public float scale;
        final long born;
        final float x, y, speedX, speedY, rotation;

        Particle(long born, float x, float y, float speedX, float speedY, float rotation) {
            this.born = born;
            this.x = x;
            this.y = y;
            this.speedX = speedX;
            this.speedY = speedY;
            this.rotation = rotation;
        }
    }

    private static final long FRAME_MS = 16;
    private final Activity activity;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final Random random = new Random();
    private final List<Modifier> modifiers = new ArrayList<Modifier>();
    private final List<Particle> particles = new ArrayList<Particle>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float minSpeedX, maxSpeedX, minSpeedY, maxSpeedY, accelerationX, accelerationY;
    private int minRotation, maxRotation, emitX, emitY;
    private long fadeOut, lastFrame;
    private float perMs, toEmit;
    private View overlay;

    public c(Activity activity, int maxParticles, int drawableId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawable = activity.getResources().getDrawable(drawableId);
        this.timeToLive = timeToLive;
    }

    /** A random speed for each particle, between these components. */
    public c a(float minX, float maxX, float minY, float maxY) {
        minSpeedX = minX;
        maxSpeedX = maxX;
        minSpeedY = minY;
        maxSpeedY = maxY;
        return this;
    }

    /** A constant acceleration of value px per ms², angle degrees from the x axis. */
    public c a(float value, int angle) {
        accelerationX = (float) (value * Math.cos(Math.toRadians(angle)));
        accelerationY = (float) (value * Math.sin(Math.toRadians(angle)));
        return this;
    }

    /** A random initial rotation, in degrees. */
    public c a(int minAngle, int maxAngle) {
        minRotation = minAngle;
        maxRotation = maxAngle;
        return this;
    }

    public c a(Modifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    /** Particles fade out over the last ms of their life. */
    public void a(long ms) {
        fadeOut = ms;
    }

    /** Moves the emit point. */
    public void b(int x, int y) {
        emitX = x;
        emitY = y;
    }

    /** Starts emitting perSecond particles a second from the view's centre. */
    public void a(View view, int perSecond) {
        emitX = view.getLeft() + view.getWidth() / 2;
        emitY = view.getTop() + view.getHeight() / 2;
        perMs = perSecond / 1000f;
        overlay = new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawParticles(canvas);
            }
        };
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        lastFrame = SystemClock.uptimeMillis();
        handler.postDelayed(frame, FRAME_MS);
    }

    private final Runnable frame = new Runnable() {
        public void run() {
            if (activity.isFinishing()) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            for (toEmit += perMs * (now - lastFrame); toEmit >= 1; toEmit--) {
                if (particles.size() < maxParticles) {
                    particles.add(new Particle(now, emitX, emitY, between(minSpeedX, maxSpeedX),
                            between(minSpeedY, maxSpeedY), between(minRotation, maxRotation)));
                }
            }
            lastFrame = now;
            for (Iterator<Particle> i = particles.iterator(); i.hasNext();) {
                if (now - i.next().born >= timeToLive) {
                    i.remove();
                }
            }
            overlay.invalidate();
            handler.postDelayed(this, FRAME_MS);
        }
    };

    private float between(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    private void drawParticles(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        for (Particle p : particles) {
            long age = now - p.born;
            p.alpha = 255;
            p.scale = 1;
            for (Modifier modifier : modifiers) {
                modifier.apply(p, age);
            }
            long left = timeToLive - age;
            int alpha = left < fadeOut ? (int) (p.alpha * left / fadeOut) : p.alpha;
            canvas.save();
            canvas.translate(p.x + p.speedX * age + accelerationX * age * age / 2,
                    p.y + p.speedY * age + accelerationY * age * age / 2);
            canvas.rotate(p.rotation);
            canvas.scale(p.scale, p.scale);
            drawable.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
            drawable.setAlpha(Math.max(0, alpha));
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
