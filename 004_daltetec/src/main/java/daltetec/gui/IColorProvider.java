/*
 * Supplies the base color from which GuiConfig derives its UI color resources.
 */
package daltetec.gui;

import java.awt.Color;

public interface IColorProvider
{
    public Color getBaseColor();
}
