package scanclient.gui;

/**
 * Vzdálený dialog se potřebuje s okolním (volajícím) komunikovat, aby mu mohl
 * sdělovat výsledky operací, které mu byly zadány. Potřebujeme tedy i druhou
 * stranu, která se o tyto události bude muset zajímat.
 *
 */
public interface BrightnessContrastAdjustmentListener {

    /**
     * Náhled na výsledek operace.
     *
     * @param brightness Jas.
     * @param contrast Kontrast.
     */
    public abstract void previewBrightnessContrastChange(int brightness, int contrast);

    /**
     * Výsledek operace.
     *
     * @param brightness Jas.
     * @param contrast Kontrast.
     */
    public abstract void applyBrightnessContrastChange(int brightness, int contrast);

    /**
     * Ukončení bez použití.
     */
    public abstract void cancelled();
}
