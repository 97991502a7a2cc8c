package scanclient.tc.model;

/**
 * Lets a caller of InternalToJaxbModelConverter leave model objects out of the XML and change the
 * XML objects made. By default everything is converted unchanged.
 */
public class ConversionCustomization {

    /**
     * Whether the model object (a job, batch, index class, field type or profile) is converted.
     */
    public boolean shouldConvert(final Object o) {
        return true;
    }

    /**
     * Called with each XML object made from a model object, after it was filled.
     */
    public void customConvert(final Object o) {
    }
}
