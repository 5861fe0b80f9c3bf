/*
 * Sets a particle's scale to the modifier's linear value for its age.
 */
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.ParticleSystem;

/** Stand-in for Leonids' scale modifier. */
public class ScaleModifier extends ParticleSystem.Modifier {
    public ScaleModifier(float from, float to, long start, long end) {
        super(from, to, start, end);
    }

    public void apply(ParticleSystem.Particle particle, long age) {
        particle.scale = at(age);
    }
}
