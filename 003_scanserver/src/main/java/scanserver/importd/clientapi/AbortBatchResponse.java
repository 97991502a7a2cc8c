package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for abortBatchResponse complex type: the response element of the abortBatch operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "abortBatchResponse")
public class AbortBatchResponse {


}
