package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour getJobInfosForReleaseInstancesMapping complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="getJobInfosForReleaseInstancesMapping">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="arg0" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getJobInfosForReleaseInstancesMapping", propOrder = {
    "arg0"
})
public class GetJobInfosForReleaseInstancesMapping {

    // This is a primitive boolean and the element is required. An unset request sends false, and
    // an absent element also reads as false, so false cannot mean "not given".
    protected boolean arg0;

    /**
     * Obtient la valeur de la propriété arg0.
     * 
     */
    public boolean isArg0() {
        // The getter uses the is prefix because the type is primitive boolean.
        return arg0;
    }

    /**
     * Définit la valeur de la propriété arg0.
     * 
     */
    public void setArg0(boolean value) {
        this.arg0 = value;
    }

}
