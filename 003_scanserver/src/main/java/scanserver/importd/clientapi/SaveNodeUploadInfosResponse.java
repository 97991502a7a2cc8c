package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for saveNodeUploadInfosResponse complex type: the response element of the saveNodeUploadInfos operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "saveNodeUploadInfosResponse")
public class SaveNodeUploadInfosResponse {


}
