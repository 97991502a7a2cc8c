/*
 * Publishes the state of the node upload records over JMX as an open dynamic MBean. It offers a
 * table attribute with one row per NodeUploadInfo record, four long counts read by queries, and
 * one operation that takes a String and updates a single record. The static block fills the string
 * table before anything else runs, and the constructor builds the open types and MBeanInfo once.
 * Each attribute read opens a Hibernate session and dispatches to a query helper, and the
 * transaction is always rolled back afterwards. Writing attributes is refused.
 */
package scanserver.jmx;

import java.util.Date;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ReflectionException;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenMBeanAttributeInfoSupport;
import javax.management.openmbean.OpenMBeanConstructorInfoSupport;
import javax.management.openmbean.OpenMBeanInfoSupport;
import javax.management.openmbean.OpenMBeanOperationInfoSupport;
import javax.management.openmbean.OpenMBeanParameterInfo;
import javax.management.openmbean.OpenMBeanParameterInfoSupport;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Session;

import persistence.HbUtil;
import persistence.PersistenceFacade;

import scanclient.comm.NodeUploadInfo;

import scanserver.managers.NodeStateManager;

public class NodeUploadMBean implements DynamicMBean
{
    private static Logger logger = LogManager.getLogger(NodeUploadMBean.class);
    
    /**
     * The open types and MBeanInfo are built once in the constructor and reused on every call;
     * getPendingUploads needs both types to build its rows.
     */
    private CompositeType nodeUploadType = null;
    private TabularType nodeUploadsType = null;
    private OpenMBeanInfoSupport info = null;
    
    /**
     * Every attribute name, description, query and log message in the class is looked up in this
     * table by index, so an index shift changes behaviour silently.
     */
    private static final String[] _S;
    
    /**
     * Static initializers run in textual order, so this block must stay above
     * NODE_UPLOAD_ITEM_NAMES, which reads the table.
     */
    static
    {
        String[] strings = new String[74];
        // The first call fills the array from index 0 and returns the next free index; the second
        // call continues writing from that index.
        int count = decodeStrings("", 28, 114, strings, 0);
        decodeStrings("", 15, 24, strings, count);
        _S = strings;
    }
    
    /**
     * These eleven item names must match, position by position, the description and OpenType
     * arrays in the constructor and the value array in getPendingUploads.
     */
    private static final String NODE_UPLOAD_ITEM_NAMES[] = {_S[1], _S[53], _S[54], _S[61], _S[62],
                                                            _S[29], _S[42], _S[5], _S[30], _S[43],
                                                            _S[8] };
    
    
    /**
     * Decodes a block of length-prefixed, XOR-masked strings into the target array,
     * starting at the given index. Returns the index after the last decoded string.
     */
    private static int decodeStrings(String data, int firstLength, int key, String[] target, int index)
    {
        // The mask repeats every seven characters, so character 8 of a string uses mask[1], the
        // same as character 1.
        final int[] mask = {40, 97, 62, 19, 59, 17, 30};
        int length = firstLength;
        int pos = 0;
        while(true)
        {
            // Each piece is `length` characters long; every character is XORed with the key
            // combined with the mask entry for its position inside the piece.
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for(int i = 0; i < chars.length; i++)
            {
                chars[i] = (char)(chars[i] ^ (key ^ mask[i % 7]));
            }
            target[index++] = new String(chars).intern();
            pos += length;
            // After each piece, the next character holds the length of the following piece, so
            // only the first length comes from the parameter; the loop ends when the data is used
            // up.
            if(pos >= data.length())
                return index;
            length = data.charAt(pos);
            pos++;
        }
    }
    
    
    /**
     * Throws OpenDataException if the name, description and type arrays of a composite type
     * disagree in length or content.
     */
    public NodeUploadMBean() throws OpenDataException
    {
        nodeUploadType = new CompositeType(
                _S[18], _S[36],
                NODE_UPLOAD_ITEM_NAMES,
                new String[]{ _S[25],_S[21], _S[11],_S[58],_S[52],_S[59],_S[72],_S[2],
                              _S[20],_S[67],_S[27]},
                new OpenType[]{SimpleType.STRING, SimpleType.LONG, SimpleType.INTEGER, SimpleType.STRING,
                               SimpleType.DATE, SimpleType.INTEGER, SimpleType.DATE, SimpleType.STRING,
                               SimpleType.BOOLEAN, SimpleType.BOOLEAN, SimpleType.BOOLEAN});
        // Rows are indexed by a single item, so two records with the same value for it make
        // TabularDataSupport.put fail. The same table entry names the bound parameter in
        // resetPermanentFailure.
        nodeUploadsType = new TabularType(_S[64], _S[38], nodeUploadType, new String[]{ _S[56] });
        
        // Five attributes, one no-argument constructor, one operation and no notifications are
        // declared.
        OpenMBeanAttributeInfoSupport attributes[] = new OpenMBeanAttributeInfoSupport[5];
        OpenMBeanConstructorInfoSupport constructors[] = new OpenMBeanConstructorInfoSupport[1];
        OpenMBeanOperationInfoSupport operations[] = new OpenMBeanOperationInfoSupport[1];
        MBeanNotificationInfo notifications[] = new MBeanNotificationInfo[0];
        
        // The flags mark each attribute as readable, not writable and not a boolean "is" getter.
        attributes[0] = new OpenMBeanAttributeInfoSupport(
                _S[15], _S[63], nodeUploadsType, true, false, false);
        attributes[1] = new OpenMBeanAttributeInfoSupport(
                _S[13], _S[9], SimpleType.LONG, true, false, false);
        attributes[2] = new OpenMBeanAttributeInfoSupport(
                _S[10], _S[60], SimpleType.LONG, true, false, false);
        attributes[3] = new OpenMBeanAttributeInfoSupport(
                _S[33], _S[55], SimpleType.LONG, true, false, false);
        attributes[4] = new OpenMBeanAttributeInfoSupport(
                _S[70], _S[69], SimpleType.LONG, true, false, false);
        
        constructors[0] = new OpenMBeanConstructorInfoSupport(
                _S[3], _S[26], new OpenMBeanParameterInfoSupport[0]);
        
        // A single String parameter returns a Boolean; ACTION_INFO declares that the call changes
        // state.
        operations[0] = new OpenMBeanOperationInfoSupport(
                _S[31], _S[49], new OpenMBeanParameterInfo[]{ new OpenMBeanParameterInfoSupport(
                        _S[71], _S[12], SimpleType.STRING)
                                                            }, SimpleType.BOOLEAN, MBeanOperationInfo.ACTION_INFO);
        
        info = new OpenMBeanInfoSupport(
                this.getClass().getName(),
                _S[44],
                    attributes,
                    constructors,
                    operations,
                    notifications);
    }
    
    
    @Override
    public Object getAttribute(String attributeName) throws AttributeNotFoundException, MBeanException, ReflectionException
    {
        // Each read gets its own session. The finally block rolls back, so nothing done during a
        // read is committed, and it then closes the thread's session even when the lookup throws.
        Session session = HbUtil.getSession();
        try
        {
            return getAttribute(attributeName, session);
        }
        finally
        {
            session.getTransaction().rollback();
            PersistenceFacade.closeThreadSession();
        }
    }
    
    
    private Object getAttribute(String attributeName, final Session session)
            throws AttributeNotFoundException, MBeanException, ReflectionException
    {
        // Names are matched by exact string equality against table entries; the first match wins.
        if(attributeName.equals(_S[47]))
            return getPendingUploads(session);
        else if(attributeName.equals(_S[68]))
            return getPendingCount(session);
        else if(attributeName.equals(_S[50]))
            return getErrorCount(session);
        else if(attributeName.equals(_S[7]))
            return getPermanentFailureCount(session);
        else if(attributeName.equals(_S[22]))
            return getActiveCount(session);
        
        // The unknown name is placed between two table strings in the message.
        throw new AttributeNotFoundException(_S[66]+attributeName+_S[39]);
    }
    
    
    @Override
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
    {
        // No attribute is writable, so every set attempt fails with this exception.
        throw new AttributeNotFoundException(_S[6]+attribute+_S[34]);
    }
    
    
    @Override
    public AttributeList getAttributes(String[] attributes)
    {
        // One session serves all requested names and is rolled back and closed once at the end.
        Session session = HbUtil.getSession();
        try
        {
            AttributeList list = new AttributeList();
            for(String name : attributes)
            {
                try
                {
                    list.add(new Attribute(name, getAttribute(name, session)));
                }
                catch(AttributeNotFoundException | MBeanException | ReflectionException e)
                {
                    // silently ignore these exceptions
                }
            }
            return list;
        }
        finally
        {
            session.getTransaction().rollback();
            PersistenceFacade.closeThreadSession();
        }
    }
    
    
    @Override
    public AttributeList setAttributes(AttributeList attributes)
    {
        throw new UnsupportedOperationException(_S[35]);
    }
    
    
    @Override
    public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException
    {
        // Only one action name is accepted. It needs exactly one String argument and a signature
        // of length one; the signature's contents are not checked.
        if(actionName.equals(_S[45]) && params!=null && params.length==1 && signature!=null && signature.length==1 && (params[0] instanceof String))
        {
            return resetPermanentFailure((String)params[0]);
        }
        else
        {
            // Anything else is reported as a ReflectionException wrapping
            // UnsupportedOperationException with the action name.
            throw new ReflectionException(new UnsupportedOperationException(actionName));
        }
    }
    
    
    @Override
    public MBeanInfo getMBeanInfo()
    {
        return info;
    }
    
    
    /**
     * Loads every NodeUploadInfo row through a Criteria query with no restriction and turns each
     * one into a composite row of the table type.
     */
    private TabularDataSupport getPendingUploads(Session session) throws MBeanException
    {
        try
        {
            TabularDataSupport tabs = new TabularDataSupport(nodeUploadsType);
            @SuppressWarnings("unchecked")
            List<NodeUploadInfo> list = session.createCriteria(NodeUploadInfo.class).list();
            for(NodeUploadInfo info : list)
            {
                Date submittedOn, lastAttempt;
                // SimpleType.DATE accepts only objects whose class is exactly java.util.Date, so
                // the loaded timestamps are copied into plain Date objects. A null submittedOn
                // throws here and comes out as an MBeanException through the catch below.
                submittedOn = new Date(info.getSubmittedOn().getTime());
                // lastAttempt may be null; composite values may be null, so it is passed through
                // unchanged.
                lastAttempt = info.getLastAttempt()!=null ? new Date(info.getLastAttempt().getTime()) : null;
                
                info.setSubmittedOn(submittedOn);
                info.setLastAttempt(lastAttempt);
                
                // The suspend flag becomes one of two table strings, because the fourth item is
                // typed STRING rather than BOOLEAN.
                tabs.put(new CompositeDataSupport(nodeUploadType, NODE_UPLOAD_ITEM_NAMES, new Object[]{
                        info.getUuid(), info.getNodeId(), info.getNodePriority(), info.isSuspend() ? _S[57] : _S[23],
                        info.getSubmittedOn(), info.getAttempts(), info.getLastAttempt(), 
                        info.getLastError(), info.isActive(), info.isUploaded(), info.isPermanentFailure()
                        }));
            }
            return tabs;
        }
        catch(OpenDataException e)
        {
            throw new MBeanException(e);
        }
        catch(Exception e)
        {
            logger.error(_S[0], e);
            throw new MBeanException(e, _S[17]);
        }
    }
    
    
    private long getPendingCount(Session session) throws MBeanException
    {
        try
        {
            // The query must return a single Long; a null result fails when unboxed and comes out
            // as an MBeanException.
            return (Long)session.createQuery(_S[19]).uniqueResult();
        }
        catch(Exception e)
        {
            logger.error(_S[28], e);
            throw new MBeanException(e, _S[40]);
        }
    }
    
    
    private long getErrorCount(Session session) throws MBeanException
    {
        try
        {
            return (Long)session.createQuery(_S[73]).uniqueResult();
        }
        catch(Exception e)
        {
            logger.error(_S[46], e);
            throw new MBeanException(e, _S[51]);
        }
    }
    
    
    private long getPermanentFailureCount(Session session) throws MBeanException
    {
        try
        {
            return (Long)session.createQuery(_S[48]).uniqueResult();
        }
        catch(Exception e)
        {
            logger.error(_S[51], e);
            throw new MBeanException(e, _S[51]);
        }
    }
    
    
    private long getActiveCount(Session session) throws MBeanException
    {
        try
        {
            return (Long)session.createQuery(_S[16]).uniqueResult();
        }
        catch(Exception e)
        {
            logger.error(_S[65], e);
            throw new MBeanException(e, _S[32]);
        }
    }
    
    
    /**
     * Uses its own session and an explicit transaction, because the read paths always roll back.
     */
    private boolean resetPermanentFailure(String uuid) throws MBeanException
    {
        Session session = HbUtil.getSession();
        try
        {
            logger.debug(_S[4], uuid);
                    
            session.getTransaction().begin();
            
            // The uuid is bound as a named parameter. Success requires exactly one updated row;
            // zero rows or several rows roll back and return false.
            int retval = session.createQuery(_S[41]).
                setString(_S[56], uuid).executeUpdate();
            if(retval != 1)
            {
                session.getTransaction().rollback();
                return false;
            }
            
            session.getTransaction().commit();
            
            logger.info(_S[24], uuid);
            
            // NodeStateManager is refreshed only after a successful commit. The refresh is skipped
            // when nothing was changed, and also when the commit throws.
            NodeStateManager.getInstance().refresh();
            
            return true;
        }
        catch(Exception e)
        {
            // On any failure the error is logged, the transaction is rolled back and the exception
            // is wrapped. The finally block closes the thread session on every path.
            logger.error(_S[14], e);
            session.getTransaction().rollback();
            throw new MBeanException(e, _S[37]);
        }
        finally
        {
            PersistenceFacade.closeThreadSession();
        }
    }
}
