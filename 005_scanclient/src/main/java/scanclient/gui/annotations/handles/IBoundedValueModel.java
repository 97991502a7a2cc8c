/*
 * Holds a double value together with the minimum and maximum that EdgeHandle clamps it to.
 */
package scanclient.gui.annotations.handles;

public interface IBoundedValueModel {
	
	public abstract void setValue(double val);
	
	public abstract double getValue();
	
	public abstract double getMin();

	public abstract double getMax();
}
