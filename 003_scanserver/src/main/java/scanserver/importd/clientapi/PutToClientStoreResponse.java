package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for putToClientStoreResponse complex type: the response element of the putToClientStore operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "putToClientStoreResponse")
public class PutToClientStoreResponse {


}
