/*
 * Adds the regular-expression pattern to the generic field-validation wrapper, reading it from the
 * RegexValidation passed in at construction.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IRegexValidation;

import scanclient.model.index.RegexValidation;

public class TCRegexValidation extends TCFieldValidation implements
                IRegexValidation {
        public TCRegexValidation(RegexValidation pWrappedObject, TCContext pTCctx) {
                super(pWrappedObject, pTCctx);
        }

        public String getPattern() {
                // The cast holds because the only constructor accepts a RegexValidation.
                return ((RegexValidation) getWrappedObject()).getPattern();
        }
}
