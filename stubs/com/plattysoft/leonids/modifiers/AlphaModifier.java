/*
 * Sets a particle's alpha to the modifier's linear value for its age, truncated to an int.
 */
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.ParticleSystem;

/** Stand-in for Leonids' alpha modifier. */
public class AlphaModifier extends ParticleSystem.Modifier {
    public AlphaModifier(int from, int to, long start, long end) {
        super(from, to, start, end);
    }

    public void apply(ParticleSystem.Particle particle, long age) {
        particle.alpha = (int) at(age);
    }
}
