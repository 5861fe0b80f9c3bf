/*
 * Keeps particles as spawn records instead of moving them. Each frame drops the expired ones and
 * adds perMs × elapsed ms new ones, with fractions carried in toEmit. Drawing then places each
 * particle at emit point + speed × age + acceleration × age² / 2 and applies the modifiers and the
 * fade-out.
 */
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
import java.util.List;
import java.util.Random;

/**
 * Stand-in for the Leonids particle library, which no registry here serves: a small particle
 * system under the names its callers use, drawn in a view of its own laid over the activity's
 * content and moved on the main looper every frame. Speeds are in px per ms.
 */
public class ParticleSystem {
    /** Changes a particle's alpha or scale linearly, from one value to another over [start, end] ms of its life. */
    public abstract static class Modifier {
        private final float from, to;
        private final long start, end;

        protected Modifier(float from, float to, long start, long end) {
            this.from = from;
            this.to = to;
            this.start = start;
            this.end = end;
        }

        protected float at(long age) {
            return from + (to - from) * (Math.max(start, Math.min(end, age)) - start) / (end - start);
        }

        public abstract void apply(Particle particle, long age);
    }

    public static class Particle {
        public int alpha;
        public float scale;
        long born;
        float x, y, speedX, speedY, rotation;
    }

    private final Activity activity;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final Random random = new Random();
    private final List<Modifier> modifiers = new ArrayList<Modifier>();
    private final List<Particle> particles = new ArrayList<Particle>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float minSpeedX, maxSpeedX, minSpeedY, maxSpeedY, accelerationX, accelerationY;
    private float perMs, toEmit;
    private int minRotation, maxRotation, emitX, emitY;
    private long fadeOut, lastFrame;
    private View overlay;

    public ParticleSystem(Activity activity, int maxParticles, int drawableId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawable = activity.getResources().getDrawable(drawableId);
        this.timeToLive = timeToLive;
    }

    /** Each particle's speed, random between these components. */
    public ParticleSystem setSpeedByComponentsRange(float minX, float maxX, float minY, float maxY) {
        minSpeedX = minX;
        maxSpeedX = maxX;
        minSpeedY = minY;
        maxSpeedY = maxY;
        return this;
    }

    /** A constant acceleration, angle in degrees from the x axis. */
    public ParticleSystem setAcceleration(float value, int angle) {
        accelerationX = (float) (value * Math.cos(Math.toRadians(angle)));
        accelerationY = (float) (value * Math.sin(Math.toRadians(angle)));
        return this;
    }

    /** Each particle's initial rotation, random between these degrees. */
    public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
        minRotation = minAngle;
        maxRotation = maxAngle;
        return this;
    }

    public ParticleSystem addModifier(Modifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    /** Particles fade out over the last ms of their life. */
    public void setFadeOut(long ms) {
        fadeOut = ms;
    }

    /** Moves the emit point. */
    public void updateEmitPoint(int x, int y) {
        emitX = x;
        emitY = y;
    }

    /** Starts emitting perSecond particles a second from the view's centre. */
    public void emit(View view, int perSecond) {
        updateEmitPoint(view.getLeft() + view.getWidth() / 2, view.getTop() + view.getHeight() / 2);
        perMs = perSecond / 1000f;
        overlay = new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawParticles(canvas);
            }
        };
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(overlay);
        lastFrame = SystemClock.uptimeMillis();
        handler.post(frame);
    }

    private final Runnable frame = new Runnable() {
        public void run() {
            if (activity.isFinishing()) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            for (int i = particles.size() - 1; i >= 0; i--) {
                if (now - particles.get(i).born >= timeToLive) {
                    particles.remove(i);
                }
            }
            for (toEmit += perMs * (now - lastFrame); toEmit >= 1; toEmit--) {
                if (particles.size() < maxParticles) {
                    Particle p = new Particle();
                    p.born = now;
                    p.x = emitX;
                    p.y = emitY;
                    p.speedX = between(minSpeedX, maxSpeedX);
                    p.speedY = between(minSpeedY, maxSpeedY);
                    p.rotation = between(minRotation, maxRotation);
                    particles.add(p);
                }
            }
            lastFrame = now;
            overlay.invalidate();
            handler.postDelayed(this, 16);
        }
    };

    private float between(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    private void drawParticles(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        drawable.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
        for (Particle p : particles) {
            long age = now - p.born, left = timeToLive - age;
            p.alpha = 255;
            p.scale = 1;
            for (Modifier modifier : modifiers) {
                modifier.apply(p, age);
            }
            canvas.save();
            canvas.translate(p.x + p.speedX * age + accelerationX * age * age / 2,
                    p.y + p.speedY * age + accelerationY * age * age / 2);
            canvas.rotate(p.rotation);
            canvas.scale(p.scale, p.scale);
            drawable.setAlpha((int) Math.max(0, left < fadeOut ? p.alpha * left / fadeOut : p.alpha));
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
