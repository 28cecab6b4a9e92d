// Stand-in for the Leonids particle library, which no registry serves: a small working particle
// system. It emits particles of one drawable from an edge of an emitter view, moves each by its
// speed and acceleration (pixels per millisecond), and draws them on an overlay over the
// activity's content until their time to live is over.
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * emitWithGravity narrows the emitter's rectangle, taken relative to the content view, to the edge
 * that the gravity names, attaches the overlay once and starts a frame runnable that reposts
 * itself every 33 ms on the main thread. Each frame adds particles from a fractional
 * per-millisecond count carried between frames, skipping any beyond maxParticles, and drops those
 * older than timeToLive. The overlay draws each particle from its birth time in closed form: start
 * plus speed times t plus half the acceleration times t squared. Once emitting has ended and no
 * particle is left, the overlay is detached.
 */
public class ParticleSystem {

    private static final long FRAME_MS = 33;

    private final ViewGroup parent;
    private final Drawable drawable;
    private final int maxParticles;
    private final long timeToLive;
    private final Random random = new Random();
    private final List<Particle> particles = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View overlay;

    private float minSpeedX, maxSpeedX, minSpeedY, maxSpeedY, accelerationX, accelerationY;
    private float left, top, right, bottom;
    private boolean emitting;
    private long emittingEnd, lastFrame;
    private double perMs, toEmit;

    public ParticleSystem(Activity a, int maxParticles, int drawableRedId, long timeToLive) {
        this.parent = (ViewGroup) a.findViewById(android.R.id.content);
        this.drawable = a.getResources().getDrawable(drawableRedId, a.getTheme());
        this.maxParticles = maxParticles;
        this.timeToLive = timeToLive;
        this.overlay = new View(a) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawParticles(canvas);
            }
        };
    }

    public ParticleSystem setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
        minSpeedX = speedMinX;
        maxSpeedX = speedMaxX;
        minSpeedY = speedMinY;
        maxSpeedY = speedMaxY;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        accelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        accelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    public void emitWithGravity(View emitter, int gravity, int particlesPerSecond, int emittingTime) {
        int[] at = new int[2];
        int[] origin = new int[2];
        emitter.getLocationInWindow(at);
        parent.getLocationInWindow(origin);
        left = at[0] - origin[0];
        top = at[1] - origin[1];
        right = left + emitter.getWidth();
        bottom = top + emitter.getHeight();
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (vertical == Gravity.TOP) bottom = top;
        if (vertical == Gravity.BOTTOM) top = bottom;
        if (horizontal == Gravity.LEFT) right = left;
        if (horizontal == Gravity.RIGHT) left = right;

        if (overlay.getParent() == null) {
            parent.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        perMs = particlesPerSecond / 1000.0;
        lastFrame = SystemClock.uptimeMillis();
        emittingEnd = lastFrame + emittingTime;
        emitting = true;
        handler.removeCallbacks(frame);
        handler.postDelayed(frame, FRAME_MS);
    }

    public void stopEmitting() {
        emitting = false;
    }

    public void cancel() {
        emitting = false;
        particles.clear();
        handler.removeCallbacks(frame);
        parent.removeView(overlay);
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            if (emitting && now >= emittingEnd) {
                emitting = false;
            }
            if (emitting) {
                for (toEmit += perMs * (now - lastFrame); toEmit >= 1; toEmit--) {
                    if (particles.size() < maxParticles) {
                        particles.add(new Particle(between(left, right), between(top, bottom),
                                between(minSpeedX, maxSpeedX), between(minSpeedY, maxSpeedY), now));
                    }
                }
            }
            lastFrame = now;
            for (Iterator<Particle> it = particles.iterator(); it.hasNext();) {
                if (now - it.next().birth >= timeToLive) {
                    it.remove();
                }
            }
            overlay.invalidate();
            if (emitting || !particles.isEmpty()) {
                handler.postDelayed(this, FRAME_MS);
            } else {
                parent.removeView(overlay);
            }
        }
    };

    private float between(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    private void drawParticles(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        for (Particle p : particles) {
            float t = now - p.birth;
            int x = (int) (p.x + p.speedX * t + accelerationX * t * t / 2 - w / 2f);
            int y = (int) (p.y + p.speedY * t + accelerationY * t * t / 2 - h / 2f);
            drawable.setBounds(x, y, x + w, y + h);
            drawable.draw(canvas);
        }
    }

    private static class Particle {
        final float x, y, speedX, speedY;
        final long birth;

        Particle(float x, float y, float speedX, float speedY, long birth) {
            this.x = x;
            this.y = y;
            this.speedX = speedX;
            this.speedY = speedY;
            this.birth = birth;
        }
    }
}
