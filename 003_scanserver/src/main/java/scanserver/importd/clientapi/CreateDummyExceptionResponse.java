package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for createDummyExceptionResponse complex type: the response element of the createDummyException operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createDummyExceptionResponse")
public class CreateDummyExceptionResponse {


}
