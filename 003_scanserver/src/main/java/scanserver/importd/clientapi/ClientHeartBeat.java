package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for clientHeartBeat complex type: the request element of the clientHeartBeat operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "clientHeartBeat")
public class ClientHeartBeat {


}
