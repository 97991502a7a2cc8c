package daltetec.gui.utils;

import java.awt.Color;

import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * The drop shadow border of the dialogs and viewers (SwingX's DropShadowBorder).
 */
public class DropShadowBorderEx extends DropShadowBorder {

    public DropShadowBorderEx() {
        super();
    }

    public DropShadowBorderEx(Color shadowColor, int shadowSize) {
        super(shadowColor, shadowSize);
    }

    public DropShadowBorderEx(Color shadowColor, int shadowSize, float shadowOpacity, int cornerSize,
                              boolean showTopShadow, boolean showLeftShadow, boolean showBottomShadow, boolean showRightShadow) {
        super(shadowColor, shadowSize, shadowOpacity, cornerSize, showTopShadow, showLeftShadow, showBottomShadow, showRightShadow);
    }
}
