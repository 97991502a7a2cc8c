/*
 * A step with at most one successor, stored in the optional next attribute as an IDREF and
 * resolved to that Step object on unmarshalling. next stays null when the attribute is absent.
 */
package daltetec.model.workflow.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LinearStepType")
@XmlSeeAlso({
    ForkStep.class,
    JoinStep.class
})
public class LinearStep extends Step {

    @XmlAttribute(name = "next")
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Step next;

    public Step getNext() {
        return next;
    }

    public void setNext(Step value) {
        this.next = value;
    }
}
