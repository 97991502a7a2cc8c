/*
 * Stand-in for the Effect interface of the blogofbug Swing components (not served by a registry):
 * an animated effect painted over a component, stepped by update().
 */
package com.blogofbug.swing.components.effects;

import java.awt.Graphics2D;

public interface Effect {

    void paintEffect(Graphics2D g2d);

    /** Advances the effect; returns the milliseconds until the next step, or -1 when it has ended. */
    long update();

    /** Whether the effect paints inside its component only. */
    boolean isLocalEffect();
}
