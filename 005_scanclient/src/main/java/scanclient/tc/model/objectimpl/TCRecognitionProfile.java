/*
 * Exposes a recognition profile's name and engine through IRecognitionProfile by reading them
 * straight from the wrapped RecognitionProfile on each call, with no caching or conversion.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IRecognitionProfile;
import com.miriria.tc.model.object.RecognitionEngine;

import scanclient.model.index.RecognitionProfile;

public class TCRecognitionProfile extends TCObject<RecognitionProfile>
                implements IRecognitionProfile {
        private final RecognitionProfile recognitionProfile;

        public TCRecognitionProfile(RecognitionProfile pRecognitionProfile,
                        TCContext pCtx) {
                super(pCtx);
                this.recognitionProfile = pRecognitionProfile;
        }

        public RecognitionProfile getWrappedObject() {
                return this.recognitionProfile;
        }

        public String getName() {
                return this.recognitionProfile.getName();
        }

        public RecognitionEngine getRecognitionEngine() {
                return this.recognitionProfile.getEngine();
        }
}
