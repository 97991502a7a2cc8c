package scanclient.gui;

/**
 * A tick with a spacing and a length.
 */
public class Tick {
    protected float m_spacing;
    private float m_length;

    public Tick(float spacing, float length) {
	m_spacing = spacing;
	m_length = length;
    }

    public float getSpacing() {
	return m_spacing;
    }

    public float getTickSize() {
	return m_length;
    }

    public String getDisplayValue(float ratio) {
	return null;
    }
}
