/*
 * Names a zone and gives its rectangle in double precision.
 */
package com.miriria.tc.model.object;

import java.awt.geom.Rectangle2D;

public interface IZone {

    String getName();

    Rectangle2D.Double getRect();
}
