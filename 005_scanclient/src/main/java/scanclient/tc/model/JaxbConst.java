package scanclient.tc.model;

/**
 * Constants of the JAXB model of batches and job setups.
 */
public final class JaxbConst {

    /** The package of the JAXB classes, as a context path for JAXBContext.newInstance. */
    public static final String JAXB_PACKAGE = "scanclient.tc.model.generated";

    private JaxbConst() {
    }
}
