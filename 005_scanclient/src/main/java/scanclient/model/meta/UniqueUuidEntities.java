/*
 * Picks UuidEntity objects out of an object graph, reads their id, version and job state into
 * maps, and writes returned maps back by matching uuid. doRemoteAndUpdate ties these together: it
 * scans the root for entities with a zero id, sends the graph as XML to the remote call, parses
 * the reply into state maps, and applies each map to the object with the same uuid. The pickers
 * and the getter are shared stateless instances; a new Setter is built for each reply.
 */
package scanclient.model.meta;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import scanclient.util.ObjUtils;

/**
 * UniqueUuidEntities is a set of static helper functions for
 * picking Unique and UuidEntity objects and for reading and
 * restoring their state.
 */
public class UniqueUuidEntities
{
    /**
     * A Picker holds only a fixed flag, so one instance of each kind can be shared.
     */
    private static final ObjectPicker pickerZeroIDs = new Picker( false );
    private static final ObjectPicker pickerAllIDs = new Picker( true );
    private static final ObjectStateGetter getter = new Getter();
    
    // private ctor to prevent instantiation
    private UniqueUuidEntities() { }


    public static ObjectPicker picker( boolean allIDs )
    {
        if( allIDs )
            return pickerAllIDs;
        else
            return pickerZeroIDs;
    }

    public static ObjectPicker picker()
    {
        return picker( false );
    }

    public static ObjectStateGetter getter()
    {
        return getter;
    }

    public static ObjectStateSetter setter( Collection< Map< String, ? > > state )
    {
        return new Setter( state );
    }


    // private: picks UuidEntity objects, either all of them
    // or only the Unique ones whose id is still zero
    private static class Picker implements ObjectPicker
    {
        boolean allIDs = false;

        public Picker( boolean allIDs )
        {
            this.allIDs = allIDs;
        }

        /**
         * Objects that are not UuidEntity are never picked. With allIDs every UuidEntity is
         * picked; otherwise only a UuidEntity that is also Unique with id 0 is. Example: a
         * UuidEntity that is Unique with id 7 is picked by pickerAllIDs but not by pickerZeroIDs.
         */
        @Override
        public boolean pickObject( Object object )
        {
            if( object instanceof scanclient.model.UuidEntity ) {
                ((scanclient.model.UuidEntity)object).getUuid();
                if( allIDs ) return true;
            }
            else
                return false;

            if( object instanceof scanclient.model.Unique ) {
                if( ((scanclient.model.Unique)object).getId() == 0 )
                    return true;
            }
            else {
                return false;
            }
            return false;
        }
    }

    // collects uuid, id, version and job data of an object into a map
    private static class Getter implements ObjectStateGetter
    {
        /**
         * Only the keys for the types the object implements are added, so a plain UuidEntity
         * yields a map with just "uuid"; Setter reads these same keys back.
         */
        @Override
        public Map< String, Object > getObjectState( Object object )
        {
            Map< String, Object> state = new HashMap< String, Object >();

            if( object instanceof scanclient.model.UuidEntity ) {
                state.put( "uuid", ((scanclient.model.UuidEntity)object).getUuid() );
            }

            if( object instanceof scanclient.model.Unique ) {
                state.put( "uniqueId", ((scanclient.model.Unique)object).getId() );
            }

            if( object instanceof scanclient.model.VersionedEntity ) {
                state.put( "version", ((scanclient.model.VersionedEntity)object).getVersion() );
            }

            if( object instanceof scanclient.model.WNode ) {
                state.put( "savedVersion", ((scanclient.model.WNode)object).getSavedVersion() );
            }

            if( object instanceof scanclient.model.Job ) {
                state.put( "jobInstanceId", ((scanclient.model.Job)object).getInstanceId() );
                state.put( "jobLastModified", ((scanclient.model.Job)object).getLastModified() );
            }

            return state;
        }
    }


    private static class Setter implements ObjectStateSetter
    {
        private final Map< String, Map< String, ? > > uuidMap;

        // private constructor
        private Setter( Collection< Map< String, ? > > state )
        {
            // size the map so that it holds all states without rehashing
            uuidMap = new HashMap< String, Map<String, ?> >( (int)Math.ceil( (double)state.size() / 0.75d ) );

            // map them all into a map keyed by UUID strings..
            for( Map< String, ? > objState : state ) {
                // Keys each state by its "uuid" entry, and a later map with the same uuid replaces
                // an earlier one. For 3 states the capacity is ceil(3 / 0.75) = 4.
                uuidMap.put( (String)objState.get("uuid"), objState );
            }
        }


        @Override
        public void setObjectState( Object object )
        {
            // The object must be a UuidEntity, as the cast shows; Picker only ever picks those.
            Map< String, ? > map = uuidMap.get( ((scanclient.model.UuidEntity)object).getUuid() );

            // objects missing from the returned state are left unchanged
            if( map != null ) {

                if( object instanceof scanclient.model.Unique ) {
                    // uniqueId is read as any Number, so an Integer or a Long in the reply both
                    // work; version and savedVersion must come back as Integer, and the job values
                    // as Long and Date.
                    EntityPropertySetters.setId( (scanclient.model.Unique)object, ((Number)map.get("uniqueId")).longValue() );
                }

                if( object instanceof scanclient.model.VersionedEntity ) {
                    EntityPropertySetters.setVersion( (scanclient.model.VersionedEntity)object, (Integer)map.get("version") );
                }

                if( object instanceof scanclient.model.WNode ) {
                    ((scanclient.model.WNode)object).setSavedVersion( (Integer)map.get("savedVersion") );
                }

                if( object instanceof scanclient.model.Job ) {
                    ((scanclient.model.Job)object).setInstanceId( (Long)(map.get("jobInstanceId")) );
                    ((scanclient.model.Job)object).setLastModified( (java.util.Date)(map.get("jobLastModified")) );
                }
            }
        }
    }
    
    
    /**
     * scan() runs first, and the reply is applied through the same scanner that ran with the
     * zero-id picker.
     */
    public static void doRemoteAndUpdate( Object rootContainer, IDoRemote remote )
    {
        ObjectScanner scan = new ObjectScanner( rootContainer, UniqueUuidEntities.picker() );
        scan.scan();
        
        String changes = remote.doRemote( ObjUtils.objToXml( rootContainer ) );
        
        // the reply is a collection of state maps, each holding the uuid of its object
        Collection changesColl = (Collection)ObjUtils.objFromXml( changes );
        
        // The cast is unchecked; each element of the parsed collection is expected to be a map
        // with a "uuid" entry.
        @SuppressWarnings("unchecked")
        ObjectStateSetter setter = UniqueUuidEntities.setter( (Collection< Map< String, ? > >)changesColl );
        
        scan.setStateOnPickedObjects( setter );
    }
    
    /**
     * Callback that sends the serialized graph and returns the reply as XML text.
     */
    public static interface IDoRemote {
        String doRemote( String objAsXml );
    }
}
