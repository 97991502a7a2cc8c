/*
 * JAXB bean holding the detail of a session fault, bound field by field, with canRetry written
 * before message as propOrder fixes.
 */
package scanserver.importd.clientapi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UserSessionException", propOrder = {
    "canRetry",
    "message"
})
public class UserSessionException
{

    // Primitive, so it stays false when never set or when the element is absent from the XML.
    protected boolean canRetry;
    protected String message;

    public boolean isCanRetry()
    {
        return canRetry;
    }

    public void setCanRetry(boolean value)
    {
        this.canRetry = value;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String value)
    {
        this.message = value;
    }

}
