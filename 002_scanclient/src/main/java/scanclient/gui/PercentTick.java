package scanclient.gui;

public class PercentTick extends Tick
{
    private float m_contentSize;
    private boolean m_labeled = false;
    
    /**
     * Sets up a tick to use percentual spacing.
     * 
     * @param spacing   The percentual spacing to use between tick intervals.
     * @param position  The position of the first tick.
     * @param contentSize   The size of the content to represent (e.g. 
     *  if this tick is used for an X-axis of an image, this would be the image width).
     */
    public PercentTick(float spacing, float position, float contentSize)
    {
        super(spacing, position);
        m_contentSize = contentSize;
    }

    /**
     * Sets this tick to show as labeled values, so that the tick value
     * is displayed.
     */
    public void setLabeled()
    {
        m_labeled = true;
    }
    
    @Override
    public float getSpacing()
    {
        // The spacing is a percentage; transform the value to the content space.
        return (m_spacing / 100.0f) * m_contentSize;
    }

    @Override
    public String getDisplayValue(float value)
    {
        // A percent tick can show tick values relative to the contentSize.
        // So if the image height is 200, and a tick is (value):
        // 10    -> 5%
        // 20    -> 10%
        
        return m_labeled ? Integer.toString(Math.round((value / m_contentSize) * 100))
                    : null;
    }
}
