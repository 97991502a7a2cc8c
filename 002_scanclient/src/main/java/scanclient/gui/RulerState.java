package scanclient.gui;

/** Whether the rulers of an image view are shown, and in which units. */
public class RulerState
{
    public enum RulerUnits { PIXELS, INCHES, CENTIMETERS, PERCENTAGE }

    public boolean visible;
    public RulerUnits units;

    public RulerState(boolean visible, RulerUnits units)
    {
        this.visible = visible;
        this.units = units;
    }
}
