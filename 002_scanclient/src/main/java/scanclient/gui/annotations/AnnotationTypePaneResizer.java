/*
 * Keeps the minimum height of the annotation type pane in step with its collapsible state. While
 * the pane expands, the minimum is the selector's preferred height plus the height correction plus
 * the preferred height of a label showing labelText. While it collapses, the minimum is only that
 * label's height. The width stays the panel's base width in both cases.
 */
package scanclient.gui.annotations;

import com.jidesoft.pane.event.CollapsiblePaneAdapter;
import com.jidesoft.pane.event.CollapsiblePaneEvent;

import java.awt.Dimension;

import javax.swing.JLabel;

class AnnotationTypePaneResizer extends CollapsiblePaneAdapter {
    /**
     * Extra height added only when the pane expands; supplied by whoever creates the listener.
     */
    final int heightCorrectin;
    final AnnotationPropertiesPanel panel;    
    private static final String labelText;

    static {
        // labelText is built once at class load by XOR-ing each character with the key and with a
        // mask chosen by the character's position modulo 7, then interned.
        char[] chars = "".toCharArray();
        int length = chars.length;
        char[] data = chars;
        int key = 148;
        int i = 0;
        
        while(true) {
            int count = length;
            char[] current = data;
            int k = key;
            length=count;
            if(count <= i) {
                String s = new String(data).intern();
                int unused = length;
                labelText = s;
                break;
            }

            char[] arr = data;
            int pos = k;
            int v = arr[i];
            int mask;
            switch(i % 7) {
                case 0: {
                    mask = 127;
                    break;
                }
                case 1: {
                    mask = 121;
                    break;
                }
                case 2: {
                	mask = 0xE6;
                    break;
                }
                case 3: {
                	mask = 0x39;
                    break;
                }
                case 4: {
                	mask = 0x80;
                    break;
                }
                case 5: {
                	mask = 0xB9;
                    break;
                }
                default: {
                	mask = 0xAC;
                    break;
                }
            }

            arr[i] = (char)(v ^ pos ^ mask);
            ++i;
        }
    }

    AnnotationTypePaneResizer(AnnotationPropertiesPanel panel, int heightCorrectin) {
        super();
        this.panel = panel;
        this.heightCorrectin = heightCorrectin;
    }

    @Override
	public void paneExpanding(CollapsiblePaneEvent ev) {
        // A new JLabel is measured on each event, so the text's height follows the current font
        // and look and feel.
        this.panel.annotationTypePane.setMinimumSize(new Dimension(AnnotationPropertiesPanel.BASE.width, panel.getAnnotationTypeSelector().getPreferredSize().height + this.heightCorrectin + new JLabel(labelText).getPreferredSize().height));
    }

    @Override
	public void paneCollapsing(CollapsiblePaneEvent ev) {
        this.panel.annotationTypePane.setMinimumSize(new Dimension(AnnotationPropertiesPanel.BASE.width, new JLabel(labelText).getPreferredSize().height));
    }
}
