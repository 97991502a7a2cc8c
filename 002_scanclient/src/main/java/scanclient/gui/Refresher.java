/*
 * Single-method callback telling an implementer to refresh itself.
 */
package scanclient.gui;

public interface Refresher {
    void refresh();
}
