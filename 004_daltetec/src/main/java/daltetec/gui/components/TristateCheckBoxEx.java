package daltetec.gui.components;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JCheckBox;

import com.jidesoft.swing.TristateCheckBox;

/**
 * Tri-state check box whose third (mixed) state stands for a value inherited from a parent: it
 * shows that value, checked or not, faded.
 */
public class TristateCheckBoxEx extends TristateCheckBox {

    private boolean inheritedChecked;
    private final JCheckBox look = new JCheckBox();

    public TristateCheckBoxEx() {
        super();
    }

    public TristateCheckBoxEx(String text) {
        super(text);
    }

    public boolean isInheritedChecked() {
        return inheritedChecked;
    }

    /** The value the mixed state shows. */
    public void setInheritedChecked(boolean inheritedChecked) {
        this.inheritedChecked = inheritedChecked;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (getState() != STATE_MIXED) {
            super.paintComponent(g);
            return;
        }
        // the inherited value is painted faded by a plain check box in this one's place
        look.setText(getText());
        look.setFont(getFont());
        look.setForeground(getForeground());
        look.setBackground(getBackground());
        look.setOpaque(isOpaque());
        look.setEnabled(isEnabled());
        look.setHorizontalAlignment(getHorizontalAlignment());
        look.setComponentOrientation(getComponentOrientation());
        look.setBorder(getBorder());
        look.setBorderPainted(false);
        look.setSize(getSize());
        look.setSelected(inheritedChecked);
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            look.paint(g2);
        } finally {
            g2.dispose();
        }
    }
}
