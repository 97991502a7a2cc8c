/*
 * Stand-in for SHEF's WysiwygHTMLEditorKit (SHEF is not served by a registry): Swing's HTML editor
 * kit does the editing.
 */
package net.atlanticbb.tantlinger.ui.text;

import javax.swing.text.html.HTMLEditorKit;

@SuppressWarnings("serial")
public class WysiwygHTMLEditorKit extends HTMLEditorKit {
}
