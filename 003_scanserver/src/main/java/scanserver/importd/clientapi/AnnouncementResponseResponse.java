package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for announcementResponseResponse complex type: the response element of the announcementResponse operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announcementResponseResponse")
public class AnnouncementResponseResponse {


}
