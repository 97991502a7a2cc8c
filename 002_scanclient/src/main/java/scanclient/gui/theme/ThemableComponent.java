package scanclient.gui.theme;

/**
 * An invokable interface to change the theme applied to this component
 */
public interface ThemableComponent {
	public void applyTheme(GuiTheme theme);
}
