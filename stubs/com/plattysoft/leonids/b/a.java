package com.plattysoft.leonids.b;

import com.plattysoft.leonids.c;

/** Stand-in for Leonids' alpha modifier: alpha goes linearly from one value to another over [start, end] ms of a particle's life. */
public class a implements c.Modifier {
    private final int from, to;
    private final long start, end;

    public a(int from, int to, long start, long end) {
        this.from = from;
        this.to = to;
        this.start = start;
        this.end = end;
    }

    public void apply(c.Particle particle, long age) {
        long t = Math.max(start, Math.min(end, age));
        particle.alpha = (int) (from + (to - from) * (t - start) / (end - start));
    }
}
