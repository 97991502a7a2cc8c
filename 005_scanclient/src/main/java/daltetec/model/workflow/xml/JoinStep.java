/*
 * A linear step that adds no fields of its own; only its XML type name sets it apart from
 * LinearStep.
 */
package daltetec.model.workflow.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JoinStepType")
public class JoinStep extends LinearStep {
}
