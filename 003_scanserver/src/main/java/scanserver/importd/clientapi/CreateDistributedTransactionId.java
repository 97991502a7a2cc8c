package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for createDistributedTransactionId complex type: the request element of the createDistributedTransactionId operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createDistributedTransactionId")
public class CreateDistributedTransactionId {


}
