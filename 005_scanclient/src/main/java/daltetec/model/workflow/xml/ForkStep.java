/*
 * Extends a linear step with a required forkLevel attribute holding one of the ForkLevelType
 * values, read from and written as that enum's XML text.
 */
package daltetec.model.workflow.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ForkStepType")
public class ForkStep extends LinearStep {

    @XmlAttribute(name = "forkLevel", required = true)
    protected ForkLevelType forkLevel;

    public ForkLevelType getForkLevel() {
        return forkLevel;
    }

    public void setForkLevel(ForkLevelType value) {
        this.forkLevel = value;
    }
}
