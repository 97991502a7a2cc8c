/*
 * Root XML element of a workflow: an optional name and description, a list of steps, and a
 * required IDREF to the starting step. Steps are kept as JAXBElement wrappers, so each keeps its
 * element name, such as ForkStep or LinearStep, through an unmarshal and marshal round trip.
 */
package daltetec.model.workflow.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "steps"
})
@XmlRootElement(name = "Workflow")
public class Workflow {

    @XmlElementRef(name = "Step", namespace = "http://miriria.com/workflow3", type = JAXBElement.class)
    protected List<JAXBElement<? extends Step>> steps;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "description")
    protected String description;
    @XmlAttribute(name = "startStep", required = true)
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Step startStep;

    // Lazily created live list. To add a step, wrap it with the matching ObjectFactory method, for
    // example createLinearStep(step), so it is written under its own element name.
    public List<JAXBElement<? extends Step>> getSteps() {
        if (steps == null) {
            steps = new ArrayList<JAXBElement<? extends Step>>();
        }
        return this.steps;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public Step getStartStep() {
        return startStep;
    }

    // The step must also be wrapped in the steps list, or the IDREF written for it points to no
    // element in the document.
    public void setStartStep(Step value) {
        this.startStep = value;
    }
}
