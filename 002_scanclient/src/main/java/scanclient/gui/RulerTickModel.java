/*
 * Computes the Tick list for a value range within the available space.
 */
package scanclient.gui;

import java.util.ArrayList;

public interface RulerTickModel
{
    ArrayList<Tick> getTickStructure(float minvalue, float maxvalue, float availableSpace);
}
