package com.plattysoft.leonids.b;

/** Stand-in for Leonids' scale modifier. */
public class c extends com.plattysoft.leonids.c.Modifier {
    public c(float from, float to, long start, long end) {
        super(from, to, start, end);
    }

    public void apply(com.plattysoft.leonids.c.Particle particle, long age) {
        particle.scale = at(age);
    }
}
