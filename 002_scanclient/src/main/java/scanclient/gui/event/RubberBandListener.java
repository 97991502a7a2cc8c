/*
 * Callback that receives each rubber-band event built with the page, rectangle, text and
 * confidence.
 */
package scanclient.gui.event;

import java.util.EventListener;

public interface RubberBandListener extends EventListener {

    void rubberBandOcr(RubberBandEvent evt);
}
