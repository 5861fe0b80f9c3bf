package com.plattysoft.leonids.b;

/** Stand-in for Leonids' scale modifier: scale goes linearly from one value to another over [start, end] ms of a particle's life. */
public class c implements com.plattysoft.leonids.c.Modifier {
    private final float from, to;
    private final long start, end;

    public c(float from, float to, long start, long end) {
        this.from = from;
        this.to = to;
        this.start = start;
        this.end = end;
    }

    public void apply(com.plattysoft.leonids.c.Particle particle, long age) {
        long t = Math.max(start, Math.min(end, age));
        particle.scale = from + (to - from) * (t - start) / (end - start);
    }
}
