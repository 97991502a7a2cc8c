/*
 * Lists three image processing operations as plain enum constants.
 */
package com.miriria.tc.model.object;

public enum ImageOperationType {
    BlankPageDetection,
    Deskew,
    BlackBorderRemoval
}
