/*
 * Names a recognition profile and the RecognitionEngine it uses.
 */
package com.miriria.tc.model.object;

public interface IRecognitionProfile {

    String getName();

    RecognitionEngine getRecognitionEngine();
}
