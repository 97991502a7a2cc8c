/*
 * Receives hovered widths, hover cancellation and chosen widths from a stroke-width picker.
 */
package scanclient.gui.annotations;

public interface StrokeWidthSelectionListener {

	public void hoverWidthChanged(int width);
	public void widthSelectionCancelled();
	public void selectedWidthChanged(int width);

}
