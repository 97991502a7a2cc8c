/*
 * Object picker that accepts only recognition profiles with a non-zero id and a non-null required
 * password parameter; every other object, null included, is rejected.
 */
package scanserver.util;

import scanclient.model.index.RecognitionProfile;
import scanclient.model.meta.ObjectPicker;

final class PasswordRecognitionProfilePicker implements ObjectPicker {
    public boolean pickObject(Object object)
    {
        if (object instanceof RecognitionProfile) {
            RecognitionProfile recognitionProfile = (RecognitionProfile) object;
            return recognitionProfile.getId()!=0 && recognitionProfile.getRequiredPasswordParameter()!=null;
        } else {
            return false;
        }
    }
}
