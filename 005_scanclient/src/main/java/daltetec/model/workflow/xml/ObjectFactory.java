/*
 * Registry that JAXB reads to learn this package's classes and element declarations. Its plain
 * create methods construct each model type, and its annotated overloads wrap a step in a
 * JAXBElement carrying an element name. The declarations make ForkStep, BranchingStep, JoinStep
 * and LinearStep substitutes for the Step element. That is how a Workflow's step list can hold
 * mixed step kinds and keep each one's element name when written back.
 */
package daltetec.model.workflow.xml;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _ForkStep_QNAME = new QName("http://miriria.com/workflow3", "ForkStep");
    private final static QName _BranchingStep_QNAME = new QName("http://miriria.com/workflow3", "BranchingStep");
    private final static QName _Step_QNAME = new QName("http://miriria.com/workflow3", "Step");
    private final static QName _JoinStep_QNAME = new QName("http://miriria.com/workflow3", "JoinStep");
    private final static QName _LinearStep_QNAME = new QName("http://miriria.com/workflow3", "LinearStep");

    public ObjectFactory() {
    }

    public BranchingStep createBranchingStep() {
        return new BranchingStep();
    }

    public ForkStep createForkStep() {
        return new ForkStep();
    }

    public LinearStep createLinearStep() {
        return new LinearStep();
    }

    public Workflow createWorkflow() {
        return new Workflow();
    }

    public JoinStep createJoinStep() {
        return new JoinStep();
    }

    public Step.Parameter createStepParameter() {
        return new Step.Parameter();
    }

    public BranchingStep.Branch createBranchingStepBranch() {
        return new BranchingStep.Branch();
    }

    /**
     * The null scope makes this a global declaration. The substitution head lets a ForkStep
     * element appear wherever a Step element is allowed, such as in Workflow's steps list.
     */
    @XmlElementDecl(namespace = "http://miriria.com/workflow3", name = "ForkStep", substitutionHeadNamespace = "http://miriria.com/workflow3", substitutionHeadName = "Step")
    public JAXBElement<ForkStep> createForkStep(ForkStep value) {
        return new JAXBElement<ForkStep>(_ForkStep_QNAME, ForkStep.class, null, value);
    }

    @XmlElementDecl(namespace = "http://miriria.com/workflow3", name = "BranchingStep", substitutionHeadNamespace = "http://miriria.com/workflow3", substitutionHeadName = "Step")
    public JAXBElement<BranchingStep> createBranchingStep(BranchingStep value) {
        return new JAXBElement<BranchingStep>(_BranchingStep_QNAME, BranchingStep.class, null, value);
    }

    /**
     * Step is the substitution head itself, so it has no substitution attributes. Wrapping a
     * subclass instance here marshals it under the Step element name with an xsi:type rather than
     * under its own name.
     */
    @XmlElementDecl(namespace = "http://miriria.com/workflow3", name = "Step")
    public JAXBElement<Step> createStep(Step value) {
        return new JAXBElement<Step>(_Step_QNAME, Step.class, null, value);
    }

    @XmlElementDecl(namespace = "http://miriria.com/workflow3", name = "JoinStep", substitutionHeadNamespace = "http://miriria.com/workflow3", substitutionHeadName = "Step")
    public JAXBElement<JoinStep> createJoinStep(JoinStep value) {
        return new JAXBElement<JoinStep>(_JoinStep_QNAME, JoinStep.class, null, value);
    }

    @XmlElementDecl(namespace = "http://miriria.com/workflow3", name = "LinearStep", substitutionHeadNamespace = "http://miriria.com/workflow3", substitutionHeadName = "Step")
    public JAXBElement<LinearStep> createLinearStep(LinearStep value) {
        return new JAXBElement<LinearStep>(_LinearStep_QNAME, LinearStep.class, null, value);
    }
}
