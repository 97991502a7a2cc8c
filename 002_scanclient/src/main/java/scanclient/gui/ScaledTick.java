/*
 * Tick whose spacing is the base spacing multiplied by a scale factor, and whose optional label
 * divides an offset back by that factor to show it in unscaled units.
 */
package scanclient.gui;

/**
 * Scales tick spacing by a given scale factor.
 */
public class ScaledTick extends scanclient.gui.Tick {
        private float m_scale;
        private boolean m_labeled;

        public ScaledTick(float alpha, float spacing, float scale)
        {
            super(alpha, spacing);
            m_scale = scale;
        }

        public void setLabeled()
        {
           m_labeled = true;
        }
        
        @Override
        public float getSpacing() {
            // With base spacing 10 and scale 2.5 the returned spacing is 25.
            return m_spacing * m_scale;
        }
        
        @Override
        public String getDisplayValue(float offset) {
            // Unlabeled ticks return null; with scale 2.5 an offset of 10 is labeled "4".
            return m_labeled ? Integer.toString(Math.round(offset / m_scale)) : null;
        }
    }
