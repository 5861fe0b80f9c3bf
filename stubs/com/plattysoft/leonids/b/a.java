package com.plattysoft.leonids.b;

import com.plattysoft.leonids.c;

/** Stand-in for Leonids' alpha modifier. */
public class a extends c.Modifier {
    public a(int from, int to, long start, long end) {
        super(from, to, start, end);
    }

    public void apply(c.Particle particle, long age) {
        particle.alpha = (int) at(age);
    }
}
