/*
 * Mutable flag shared by reference; it starts true and NoPaperFocusListener sets it false.
 */
package scanclient.gui.model;

class GoOnFlag {
	boolean proceed = true;
}
