/*
 * Zone on a page tied to an index field, with a page rectangle, minimum confidence and recognition
 * profile.
 */
package com.miriria.tc.model.object;

import java.awt.Rectangle;

import scanclient.model.Page;

public interface IIndexZone extends IZone {

	Page getPage();

	Rectangle getPageRect();

	float getMinConfidence();

	IField getField();

	IRecognitionProfile getRecognitionProfile();

}
