/*
 * Callback through which GroupToolbar reports hover moves, cell selection and hover leaving its
 * cells, passing itself to each call.
 */
package scanclient.gui.annotations;

public interface GroupToolbarSelectionListener<V> {
	public void hoverChanged( GroupToolbar<V> gtb );
	public void selectionChanged( GroupToolbar<V> gtb );
	public void selectionCancelled( GroupToolbar<V> gtb );
}
