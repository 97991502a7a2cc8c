/*
 * Binds a WFProcess root element to three numeric ids and a nested step object, so a process can
 * be passed between client and server as XML.
 */
package scanclient.tc.model.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A workflow process with its data transaction and current step.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WFProcess")
@XmlRootElement(name = "WFProcess")
public class WFProcess {

    /**
     * These are primitive longs, so an element missing from the input leaves the id at 0, and
     * every id is always written on output; 0 and absent therefore read the same.
     */
    @XmlElement
    protected long procId;
    @XmlElement
    protected long nodeId;
    @XmlElement
    protected long dtxnId;
    /**
     * Unlike the ids, the step may be null, and then its element is left out.
     */
    @XmlElement
    protected XMLWFStep step;

    public long getProcId() {
        return procId;
    }

    public void setProcId(long value) {
        this.procId = value;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long value) {
        this.nodeId = value;
    }

    public long getDtxnId() {
        return dtxnId;
    }

    public void setDtxnId(long value) {
        this.dtxnId = value;
    }

    public XMLWFStep getStep() {
        return step;
    }

    public void setStep(XMLWFStep value) {
        this.step = value;
    }
}
