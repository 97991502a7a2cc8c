/*
 * Models a workflow step that can continue along one of several named paths, bound to XML by JAXB
 * through its fields. Each Branch pairs a required name with a required step attribute, an IDREF
 * that JAXB resolves on unmarshalling to the Step object carrying that ID in the same document.
 */
package daltetec.model.workflow.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BranchingStepType", propOrder = { "branch" })
public class BranchingStep extends Step {

    @XmlElement(name = "Branch", required = true)
    protected List<Branch> branch;

    // Creates the list on first use, so it is never null. Callers add branches to the live list
    // returned here, since there is no setter.
    public List<Branch> getBranch() {
        if (branch == null) {
            branch = new ArrayList<Branch>();
        }
        return this.branch;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Branch {

        @XmlAttribute(name = "name", required = true)
        protected String name;
        @XmlAttribute(name = "step", required = true)
        @XmlIDREF
        @XmlSchemaType(name = "IDREF")
        protected Step step;

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

        public Step getStep() {
            return step;
        }

        public void setStep(Step value) {
            this.step = value;
        }
    }
}
