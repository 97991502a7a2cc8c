package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for createDummyException complex type: the request element of the createDummyException operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createDummyException")
public class CreateDummyException {


}
