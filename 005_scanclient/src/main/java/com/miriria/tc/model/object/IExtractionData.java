/*
 * One recognised value with its confidence and location, as a float rectangle and a page
 * rectangle, linked to its zone and page.
 */
package com.miriria.tc.model.object;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public interface IExtractionData {

	String getValue();

	float getConfidence();

	Rectangle2D getRect();

	Rectangle getPageRect();

	IIndexZone getIndexZone();

	IPage getPage();

}
