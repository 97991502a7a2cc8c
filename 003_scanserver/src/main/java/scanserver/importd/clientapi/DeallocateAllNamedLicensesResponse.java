package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for deallocateAllNamedLicensesResponse complex type: the response element of the deallocateAllNamedLicenses operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deallocateAllNamedLicensesResponse")
public class DeallocateAllNamedLicensesResponse {


}
