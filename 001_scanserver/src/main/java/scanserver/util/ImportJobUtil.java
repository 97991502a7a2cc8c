package scanserver.util;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.entity.AbstractEntityPersister;

import scanclient.comm.TransferPack;
import scanclient.model.DataSourceDef;
import scanclient.model.IAvailable;
import scanclient.model.IDeletable;
import scanclient.model.Job;
import scanclient.model.ScanProfile;
import scanclient.model.Unique;
import scanclient.model.UuidEntity;
import scanclient.model.UuidUtil;
import scanclient.model.VersionedEntity;
import scanclient.model.auth.AuthenticatorBase;
import scanclient.model.auth.Group;
import scanclient.model.auth.LicenseGroup;
import scanclient.model.auth.User;
import scanclient.model.auth.perm.CustomPermission;
import scanclient.model.auth.perm.JobPermission;
import scanclient.model.auth.perm.Permission;
import scanclient.model.index.BatchClass;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.Field;
import scanclient.model.index.FieldType;
import scanclient.model.index.FolderClass;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexClass;
import scanclient.model.index.IndexClassConf;
import scanclient.model.index.IndexClassReleaseConf;
import scanclient.model.index.RecognitionProfile;
import scanclient.model.meta.EntityPropertySetters;
import scanclient.model.meta.ObjectPicker;
import scanclient.model.meta.ObjectScanner;
import scanclient.model.meta.UniqueUuidEntities;
import scanclient.util.StringUtils;

import daltetec.model.cognition.CDocument;
import daltetec.model.cognition.ClassificationProject;
import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.release.ReleaseDestination;
import daltetec.util.StringValueEx;

import scanserver.model.ReleaseInstance;
import scanserver.util.hibernate.HbHelpers;
import scanserver.util.hibernate.HibernateUtil;

/**
 * Utility class to help with job import operations: assigns ids and uuids of
 * matching entities in the current database, finds unique names for imported
 * entities and saves the imported job.
 */
public class ImportJobUtil
{
    /** Encoded string table used for queries, parameter names and messages */
    private static final String[] lookupStrings;

    static
    {
        String[] table = new String[93];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0006';
        int pos = -1;
        int key = 194;
        boolean secondPart = false;
        while ( true )
        {
            pos++;
            String chunk = packed.substring( pos, pos + chunkLength );
            table[count++] = decodeString( key, unpackChars( chunk ) );
            if ( ( pos += chunkLength ) < packedLength )
            {
                chunkLength = packed.charAt( pos );
                continue;
            }
            if ( secondPart )
            {
                break;
            }
            // Continue with the second packed block
            secondPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = 'w';
            pos = -1;
            key = 254;
        }
        lookupStrings = table;
    }

	/** General purpose logger for this class */
    private static Logger logger = LogManager.getLogger( lookupStrings[46] ); 

    /** Set of shared entity classes */
    private static Set<Class> sharedEntityClasses = null; 
    
    
    /** GetterSetterRec map used for cloning shared entities */
    private static Map<Class<?>, ImportJobUtil$GetterSetterRec> getSetRecMap = new HashMap<Class<?>, ImportJobUtil$GetterSetterRec>();
    
    
    /**
     * Returns the current id of the matching entity (by uuid) in the current
     * database, 0 if the matching uuid is not in the current database
     * 
     * @param session: current Hibernate session
     * @param entity: an entity that derives from UuidEntity (e.g. BatchClass, Job, etc.)
     * @param tableName: the table name
     * @return id or 0 on not found
     */
    public static long idFromUuid( Session session, UuidEntity entity, String tableName )
    {
        long mapId = 0;
        
        // Look up the uuid in the entity's table
        String sql = String.format( lookupStrings[74], tableName );
        SQLQuery q = session.createSQLQuery( sql );
        List ret = q.setString( lookupStrings[51], entity.getUuid() ).list();
        if ( ret.isEmpty() )
        {
            // Not in current db
        }
        else
        {
            // Found
            mapId = ((Number)ret.get( 0 )).longValue();
        }
        
        
        return mapId;
    }
    
    
    /**
     * Returns the current version of the matching entity (by uuid) in the current
     * database, 0 if the matching uuid is not in the current database
     * 
     * @param session: current Hibernate session
     * @param entity: a versioned entity that is also a UuidEntity
     * @param tableName: the table name
     * @return version or 0 on not found
     */
    public static int versionFromVersionedEntity( Session session, VersionedEntity entity, String tableName )
    {
        int version = 0;
        
        // Look up the uuid in the entity's table
        String sql = String.format( lookupStrings[90], tableName );
        SQLQuery q = session.createSQLQuery( sql );
        List ret = q.setString( lookupStrings[51], ((UuidEntity)entity).getUuid() ).list();
        if ( ret.isEmpty() )
        {
            // Not in current db
        }
        else
        {
            // Found
            version = ( (Number)ret.get( 0 ) ).intValue();
        }
        
        
        return version;
    }
    
    
    /**
     * Gets the table name for the given entity.
     * 
     * @param session
     * @param o
     * @return the table name, or null if it cannot be determined
     */
    public static String getTableName( Session session, Object o )
	{
    	if ( o instanceof Job )
        {
    		return getTableName( session, lookupStrings[12] );
        }
        else if ( o instanceof IndexClassConf )
        {
            return getTableName( session, lookupStrings[79] );
        }
        else if ( o instanceof IndexClassReleaseConf )
		{
			return getTableName( session, lookupStrings[76] );
		}
    	else
    	{
	        ClassMetadata classMetadata = session.getSessionFactory().getClassMetadata( o.getClass() );
	        String tableName = null;
	        if ( classMetadata instanceof AbstractEntityPersister )
	        {
	            tableName = ( (AbstractEntityPersister)classMetadata ).getTableName();
	        }
	        
	        return tableName;
    	}
	}

    
    /**
     * Gets the table name for the given entity (entity name).
     * 
     * @param session
     * @param className
     * @return the table name, or null if it cannot be determined
     */
    public static String getTableName( Session session, String className )
    {
        ClassMetadata classMetadata = session.getSessionFactory().getClassMetadata( className );
        String tableName = null;
        if ( classMetadata instanceof AbstractEntityPersister )
        {
            tableName = ( (AbstractEntityPersister)classMetadata ).getTableName();
        }
        
        return tableName;
    }
    
    
    /**
     * Returns true if the entity name exists in the database
     * 
     * @param session: current Hibernate session
     * @param o: the entity to check
     */
    public static boolean sharedEntityNameExists( Session session, Object o )
    {
        boolean nameExists = false;
        
        try
        {
            String nm = (String)o.getClass().getMethod( lookupStrings[63] ).invoke( o );
            findUniqueNameForEntity( session, o );
            String uniquenm = (String)o.getClass().getMethod( lookupStrings[63] ).invoke( o );
            
            // If the unique name is different than the name, then the 
            // name exists in the db.
            nameExists = !nm.equals( uniquenm );
            
            if ( !nameExists )
            {
                logger.warn( String.format( lookupStrings[6], nm, o.getClass() ) );
            }
        }
        catch (Exception e)
        {
            logger.error( lookupStrings[43], e );
        }
        
        return nameExists;
    }
    
    /**
     * Returns true if the given object is a shared entity
     * 
     * @param o
     */
    public static boolean isSharedEntity( Object o )
    {
        return o instanceof FieldType ||
               o instanceof DataSourceDef ||
               o instanceof RecognitionProfile ||
               o instanceof DocumentClass ||
               o instanceof FolderClass  ||
               o instanceof ReleaseDestination  ||
               o instanceof ScanProfile ||
               o instanceof CustomPermission
               ;
    }
    
    
    /**
     * Returns the shared entity classes that should be 
     * checked/verified/assigned/created when importing
     * a Job.
     * 
     * @return the shared entity classes
     */
    public static Collection<Class> getSharedEntityClasses()
    {
    	if ( sharedEntityClasses == null )
    	{
    		sharedEntityClasses = new HashSet<Class>();
    		sharedEntityClasses.add( FieldType.class );
    		sharedEntityClasses.add( DataSourceDef.class );
    		sharedEntityClasses.add( RecognitionProfile.class );
    		sharedEntityClasses.add( DocumentClass.class );
    		sharedEntityClasses.add( FolderClass.class );
    		sharedEntityClasses.add( ReleaseDestination.class );
    		sharedEntityClasses.add( ScanProfile.class );
    		sharedEntityClasses.add( CustomPermission.class );
    	}
    	
    	return sharedEntityClasses;
    }
    
    /**
     * Determines whether the passed Job/Other object has a name that is valid to import and save in
     * the current database, i.e. the name is either not used or used only by the matching entity.
     *   
     * @param session: current hibernate session
     * @param o: Job or other entity to verify
     * @return boolean indicating whether the name is unique in the current database
     */
    public static boolean isEntityNameUnique( Session session, Object o )
    {
        boolean isUnique = true;
        
        
        // If the name matches, make sure it belongs to the matching entity,
        // otherwise the name isn't unique
        if ( hasUniqueName( o ) )
        {
        	String tableName = getTableName( session, o );
        	boolean oIsDeletable = o instanceof IDeletable;
            boolean hasActiveField = hasActiveField( o );
            
            
            StringBuilder query = new StringBuilder( lookupStrings[68] );
            
            if ( o instanceof Unique || o instanceof Permission )
            {
            	query.append( lookupStrings[37] );
            }
            else if ( o instanceof UuidEntity )
            {
            	query.append( lookupStrings[45] );
            }
            else
            {
                throw new RuntimeException( String.format(
                        lookupStrings[92], o.toString(), o.getClass().getName() ) );
            }
            query.append( lookupStrings[24] ).append( tableName ).append( lookupStrings[30] );
            
            
            if ( o instanceof User )
            {
                query.append( lookupStrings[14] );
            }
            else if ( o instanceof CustomPermission )
            {
                query.append( lookupStrings[16] );
            }
            else if ( o instanceof AuthenticatorBase )
            {
                query.append( lookupStrings[20] );
            }
            else
            {
                query.append( lookupStrings[38] );
            }
        	
            
            if ( oIsDeletable )
            {
                query.append( lookupStrings[41] );
            }
            
            if ( hasActiveField )
            {
                query.append( lookupStrings[11] );
            }
            
            
            if ( o instanceof Job )
            {
                query.append( lookupStrings[21] );
            }
            
            
            if ( o instanceof DocumentClass )
            {
                query.append( lookupStrings[65] );
            }    
            else if ( o instanceof FolderClass )
            {
                query.append( lookupStrings[62] );
            }
            
            
            if ( o instanceof ScanProfile )
            {
                // Machine-specific scan profile restriction
                query.append( lookupStrings[17] );
                query.append( lookupStrings[53] );
            }
            
                    
            if ( o instanceof User )
            {
                query.append( lookupStrings[88] );
            }
            
            if ( o instanceof CustomPermission )
            {
                query.append( lookupStrings[89] );
            }
            
            
            if ( o instanceof IAvailable )
            {
                query.append( lookupStrings[23] );
            }
    
            
            String q = query.toString();
            String name = getEntityName( o );
            
            
            SQLQuery sqlq = session.createSQLQuery( q );
            Query query2 = sqlq;
            
            
            if ( o instanceof Permission )
            {
                sqlq.addScalar( lookupStrings[54], Hibernate.STRING );
            }
            else if ( o instanceof Unique )
            {
                sqlq.addScalar( lookupStrings[54], Hibernate.LONG );
            }
            else if ( o instanceof UuidEntity )
            {
                sqlq.addScalar( lookupStrings[51], Hibernate.STRING );
            }


            if ( o instanceof ScanProfile )
            {
                // Machine-specific scan profile restriction uses the global
                // flag and the MAC address
                ScanProfile sp = (ScanProfile)o;
                char glbl = sp.isGlobal() ? 'Y' : 'N';
                query2 = query2.setCharacter( lookupStrings[0], glbl )
                        .setString( lookupStrings[47], sp.getMacAddress() );
            }
            
            
            if ( o instanceof User )
            {
                query2 = query2.setString( lookupStrings[28], ((User)o).getAuthenticator() );
            }
            
            
            query2 = query2.setString( lookupStrings[56], name );
            List l = query2.list();
            
            if ( l.isEmpty() )
            {
                // empty = unique
            	isUnique = true;
            }
            else if ( l.size() != 1 )
            {
                // there shouldn't be more than one, i.e. name isn't unique
            	isUnique = false;
            }
            else
            {
            	// There should only be one with the same name, thus
            	// validate that it's only returned if it matches this entity
            	Object val = l.get( 0 );
            	if ( o instanceof Unique )
            	{
            		long id = ((Number )val).longValue(); 
            		isUnique = ((Unique )o).getId() == id;
            	}
            	else if ( o instanceof UuidEntity )
            	{
            		String uuid = (String)val;
            		isUnique = uuid != null && ((UuidEntity )o).getUuid().equals( uuid ); 
            	}
            }
        }
        
        
        return isUnique;
    }


	/*
	 * Returns true if the passed object has a name that must be 
	 * unique in the current database and therefore should be checked when 
	 * importing this object in case the name needs to be changed before it
	 * can be saved.
	 */
	private static boolean hasUniqueName( Object o )
	{
		return o instanceof Job ||
			   o instanceof FieldType ||
			   o instanceof DataSourceDef ||
			   o instanceof RecognitionProfile ||
			   o instanceof DocumentClass ||
			   o instanceof FolderClass ||
			   o instanceof ReleaseDestination ||
			   o instanceof ScanProfile ||
			   o instanceof User ||
			   o instanceof Group ||
			   o instanceof LicenseGroup ||
			   o instanceof CustomPermission ||
               o instanceof AuthenticatorBase
			   ;
	}

    /*
     * Returns true if the object has both accessor methods of an active field.
     */
    public static boolean hasActiveField( Object o )
    {
        boolean hasField = false;
        
        try
        {
            // Look up the setter taking a boolean
            o.getClass().getMethod( lookupStrings[18], Boolean.TYPE );
            
            // and then the getter
            o.getClass().getMethod( lookupStrings[2] );
            
            hasField = true;
        }
        catch (NoSuchMethodException e)
        {
            hasField = false;
        }
        
        return hasField;
    }
    
    
    /**
     * Returns a list of the shared entities in this object.  If the object contains
     * unsaved shared entities, the caller must follow up with a call to
     * replaceUuidEntityEqualObjects().
     * 
     * @param o: an object whose graph is scanned for shared entities
     * 
     * @return List of a shared entity objects, possibly empty
     */
    public static List getSharedEntities( Object o )
    {
        ObjectScanner objScan = new ObjectScanner( o, new ObjectPicker()
        {
            public boolean pickObject( Object o )
            {
            	return isSharedEntity( o );
            }
        } );
        objScan.scan();
        
        return new ArrayList( objScan.getPickedObjects() );
    }
    
    
    /**
     * Sorts the shared entities returned by getSharedEntities() so that
     * entities referred to by others are saved first.
     * 
     * @param sharedEntitiesList: the list previously returned by getSharedEntities(),
     *                            the entries of which will be re-arranged in the list.
     */
    public static void sortSharedEntities( List sharedEntitiesList )
    {
    	Collections.sort( sharedEntitiesList, new Comparator<Object>()
        {
            public int compare( Object o1, Object o2 )
            {
                // Index classes go last since they refer to the other shared entities
                int order1 = o1 instanceof IndexClass ? 1 : 0;
                int order2 = o2 instanceof IndexClass ? 1 : 0;
                
                return order1 - order2;
            }
        } );
    }
    
    
    /**
     * Finds and assigns the ids and versions of the entities matching by uuid
     * in the current db (0 if not present). 
     * 
     * @param session
     * @param job
     * 
     * @throws RuntimeException:  db table name cannot be determined
     */
    private static void assignCurrentDbIdsToEntities( Session session, Job job )
    {
        ObjectScanner objScanner = new ObjectScanner( job, UniqueUuidEntities.picker( true ) );
        objScanner.scan();
        Collection uniqueUuidEntities = (Collection )objScanner.getPickedObjects();
        
        for (Object entity : uniqueUuidEntities)
        {
            // Get the table name
            String tableName = null;
            tableName = getTableName( session, entity );
            
            if ( tableName != null )
            {
            	if ( entity instanceof Unique )
            	{
	                // Find the matching uuid, if present, in the current database
            		long mapId = idFromUuid( session, (UuidEntity )entity, tableName );
	                EntityPropertySetters.setId( (Unique )entity, mapId );
	                
	                if ( logger.isDebugEnabled() )
	                {
	                    logger.debug( String.format( 
	                            lookupStrings[35], 
	                            mapId, ((UuidEntity )entity).getUuid(), entity.getClass().getName() ) );
	                }
            	}
            	
            	if ( entity instanceof VersionedEntity )
            	{
            		int version = versionFromVersionedEntity( session, (VersionedEntity )entity, tableName );
	                EntityPropertySetters.setVersion( (VersionedEntity )entity, version );
            	}
            }
            else if ( !( entity instanceof Job ) )
            {
                // Table name is required for any entity other than the job
                throw new RuntimeException( lookupStrings[25] + entity.getClass().getName() );
            }
        }
    }


    /**
     * Find the object's entity counterpart in the current database by previous mapping
     * tables, and re-assign its UUID if found.
     */
    
    private static void assignUuidsFromPreviousImportMappings( Session session, Object job )
    {
    	ObjectScanner objScanner = new ObjectScanner( job, UniqueUuidEntities.picker( true ) );
        objScanner.scan();
        Collection<UuidEntity> objects = (Collection<UuidEntity> )(Collection )objScanner.getPickedObjects();
        
        for (UuidEntity uuidEntity : objects)
        {
            String sql = lookupStrings[60];
            SQLQuery sqlQry = session.createSQLQuery( sql );
            String uuid = (String)sqlQry.setString( lookupStrings[51], uuidEntity.getUuid() ).uniqueResult();
            
            if ( uuid != null )
            {
            	// Replace the new uuid with the match
            	EntityPropertySetters.setUuid( uuidEntity, uuid );
            }
        }
    }
    
    
    /**
     * Returns the name of the passed entity using reflection.
     * <p/>
     * NOTE: if a {@link User} entity is passed, its userName is returned.
     * 
     * @param entity: the entity object that implements a name getter.
     * @return the name
     */
    
    public static String getEntityName( Object entity )
    {
        String name = null;
        try
        {
            if ( entity instanceof User )
            {
                name = ((User )entity).getUserName();
            }
            else
            {
                name = (String )entity.getClass().getMethod( lookupStrings[63], (Class[] )null).invoke( entity, (Object[] )null );
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException( e );
        }
        
        return name;
    }
    
    
    /**
     * Compares shared entities in this job to those in db by name and assigns id 
     * of the matching entity in the current db.
     * 
     * @param session: current hibernate session
     * @param job: the job object hierarchy to process
     * @throws RuntimeException:  entity type is unknown
     */
    
    private static void assignCurrentDbIdsToEntitiesFromNames( Session session, Job job )
    {
        // Find all shared entities to save in the current db
        Collection entitiesOfInterest = getSharedEntities( job );
        entitiesOfInterest.add(job);
        for (Object entity : entitiesOfInterest)
        {
        	boolean hasVersion = entity instanceof VersionedEntity;
        	boolean isJob = entity instanceof Job;
        	String selectCols = lookupStrings[54];
        	if ( entity instanceof UuidEntity && !(entity instanceof CustomPermission) )
        	{
        		selectCols += lookupStrings[7];
        	}
        	if ( hasVersion )
        	{
        		selectCols += lookupStrings[10];
        	}
        	if ( isJob )
        	{
        	    // batch class id added for jobs only
        		selectCols += lookupStrings[86];
        	}

        	// Get the table name
            String tableName = getTableName( session, entity );
        	String sql = "";
            if ( entity instanceof Job )
            {
            	sql = String.format( lookupStrings[33], selectCols );
            }
            else if ( entity instanceof IndexClass ||
            		  entity instanceof FieldType ||
            		  entity instanceof ReleaseDestination ||
            		  entity instanceof DataSourceDef ||
            		  entity instanceof RecognitionProfile
            		)
            {
                sql = String.format( lookupStrings[34], selectCols, tableName );
                if ( entity instanceof DocumentClass )
                {
                    sql += lookupStrings[65];
                }
                else if ( entity instanceof FolderClass )
                {
                    sql += lookupStrings[62];
                }
            }
            else if ( entity instanceof ScanProfile )
            {
            	sql = String.format( lookupStrings[72], selectCols, tableName );    
            }
            else if ( entity instanceof CustomPermission )
            {
                sql = String.format( lookupStrings[70], selectCols, tableName );    
            }
            else
            {
            	throw new RuntimeException( lookupStrings[82] + entity.getClass() );
            }
            
            
    		// Get the entity name before querying
            String entityName = getEntityName( entity );
            SQLQuery sqlQry = session.createSQLQuery( sql );
            Query query2 = sqlQry;
            
            if ( entity instanceof Permission )
            {
                sqlQry.addScalar( lookupStrings[54], Hibernate.STRING );
            }
            else 
            {
	            if ( entity instanceof Unique )
	            {
	                sqlQry.addScalar( lookupStrings[54], Hibernate.LONG );
	            }
	            if ( entity instanceof UuidEntity )
	            {
	                sqlQry.addScalar( lookupStrings[51], Hibernate.STRING );
	            }
            }
            
            if ( hasVersion )
            {
            	sqlQry.addScalar( lookupStrings[13], Hibernate.INTEGER );
            }
            if ( isJob )
            {
            	sqlQry.addScalar( lookupStrings[71], Hibernate.LONG );
            }
            
    		List dbResult = query2.setString( lookupStrings[56], entityName ).list();
    		if ( dbResult.size() > 0 )
    		{
    		    Object[] data = null;
    		    int i = 0;
    		    if ( entity instanceof Permission )
    		    {
    		        data = new Object[] { dbResult.get( 0 ) };
                    EntityPropertySetters.setStringId( entity, (String )data[i++] );
    		    }
    		    else 
    		    {
	    		    data = (Object[] )dbResult.get( 0 );
                    // Assign id, then uuid (if present)
                    long id = ((Number )data[i++]).longValue();
                    String uuid;
                    // Depending on which columns we chose, uuid may not be in query result
                    if ( selectCols.contains( lookupStrings[51] ) )
                    {
                        uuid = (String )data[i++];
                    }
                    else
                    {
                        uuid = null;
                    }
                    EntityPropertySetters.setId( (Unique )entity, id );
                    EntityPropertySetters.setUuid( (UuidEntity )entity, uuid );
    		    }
                
                if ( hasVersion )
                {
                    int jobId = ((Number )data[i++]).intValue();
                    EntityPropertySetters.setVersion( (VersionedEntity )entity, jobId );
                }
                
                if ( logger.isDebugEnabled() )
                {
                    logger.debug( String.format( 
                            lookupStrings[59], 
                            entity.getClass().getName(), 
                            entityName, tableName, selectCols, 
                            StringUtils.listToString( "", Arrays.asList( data ) ) ) );
                }
                
                if ( isJob )
                {
                    // Assign the batch class id from the job row, along with
                    // the batch class uuid and version if it exists in the db
                    long batchClassIndexClassId = ((Number )data[i++]).longValue();
                    
                    Job j = (Job )entity;
                    BatchClass bc = j.getBatchIndexClass();
                    
                    // Try to find a matching batch class
                    String selectSql = String.format( lookupStrings[69], getTableName( session, bc ) );
                    SQLQuery ixclasqry = session.createSQLQuery( selectSql );
                    List selectRet = ixclasqry
                            .setLong( lookupStrings[50], batchClassIndexClassId ).list();
                    if ( selectRet.size() > 0 )
                    {
                        // Batch class exists in database, assign its id
                        Object[] subdata = (Object[] )selectRet.get( 0 );
                        String bcUuid = (String )subdata[0]; 
                        int bcVersion = ((Number )subdata[1]).intValue();
                        
                        EntityPropertySetters.setId( bc, batchClassIndexClassId );
                        EntityPropertySetters.setUuid( bc, bcUuid );
                        EntityPropertySetters.setVersion( bc, bcVersion );
                    }
                }
                
                if ( entity instanceof IndexClass )
                {
                	assignCurrentDbIdsToIndexClassEntitiesFromNames( session, (IndexClass )entity );
                }
                
    		}
    	}
    }
    
    /**
     * Compares fields, release configurations and form types in this index
     * class to those in db by name and assigns id of the matching
     * entity in the current db.
     * 
     * @param session: current hibernate session
     * @param ic: the index class to process
     * @throws RuntimeException:  entity type is unknown
     */
	public static void assignCurrentDbIdsToIndexClassEntitiesFromNames(
			Session session, IndexClass ic )
	{
        logger.debug( lookupStrings[1], 
                ic.getClass().getSimpleName(), ic.getId(), ic.toString() );
		
		// Collect the non-deleted sub-entities of the index class
		Collection entityList = new ArrayList();
        entityList.addAll( ic.getNonDeletedFields() );
	    entityList.addAll( ic.getNonDeletedReleaseConfigurations() );
        if ( ic instanceof DocumentClass )
        {
            entityList.addAll( ((DocumentClass )ic).getNonDeletedFormTypes() );
        }
        
        for (Object entity : entityList)
        {
            String entityName = getEntityName( entity );
            String sql = null;
            if ( entity instanceof Field )
            {
                sql = lookupStrings[44];
            }
            else if ( entity instanceof ReleaseConfiguration )
            {
                sql = lookupStrings[48];
            }
            else if ( entity instanceof FormType )
            {
                sql = lookupStrings[91];
            }
            else
            {
                throw new RuntimeException( lookupStrings[40] );
            }
            
            SQLQuery q = session.createSQLQuery( sql );
            List ret = q
                    .addScalar( lookupStrings[54], Hibernate.LONG)
                    .addScalar( lookupStrings[51], Hibernate.STRING )
                    .setString( lookupStrings[56], entityName )
                    .setLong( lookupStrings[58], ic.getId() )
                    .list();
            
            logger.trace( lookupStrings[4], ret != null ? ret.size() : lookupStrings[42] );
            
            if ( ret != null ) 
            {
                if ( ret.size() > 0 )
                {
                    // Entity found in the db, now assign the id and uuid
                    Object[] data = (Object[] )ret.get( 0 );
                    long id = ((Number )data[0]).longValue();
                    String uuid = (String )data[1];
                    EntityPropertySetters.setId( (Unique )entity, id );
                    EntityPropertySetters.setUuid( (UuidEntity )entity, uuid );
                    logger.debug( lookupStrings[61], 
                            ic.getClass().getSimpleName(), ic.toString(), entity.getClass(),
                            entityName, id, uuid );
                }
            }
        }
	}


	
    /**
     * <p>
     * For the job and its index classes, field types and release destinations,
     * checks the entity's row in the current database.  If the check yields an
     * empty value, the id is cleared and a new uuid assigned.
     * </p>
     * <p>
     * The old uuid (or its "do not import" counterpart, if any) is then removed
     * and mapped to the new uuid.
     * </p>
     * <p>
     * This method must be called after import package shared entities are assigned
     * database ids and uuid's.
     * </p>
     * 
     * @param session: current hibernate session with a transaction already started
     * @param job: object graph to import to the current database.
     */
    private static void checkAndResetIDsAndUuidsForDeletedEntities( Session session, Job job )
    {
        Collection entitiesOfInterest = getSharedEntities( job );
        entitiesOfInterest.add(job);
        for (Object entity : entitiesOfInterest)
        {
            if ( entity instanceof Job ||
                 entity instanceof IndexClass ||
                 entity instanceof FieldType ||
                 entity instanceof ReleaseDestination
               )
            {
    	        // Get the table name
	            String tableName = getTableName( session, entity );
            	
                // Check the entity's row in this db
            	String sql = String.format( lookupStrings[31], tableName, 
                        ((Unique )entity).getId() );
                SQLQuery sqlq = session.createSQLQuery( sql )
                        .addScalar( lookupStrings[52], Hibernate.STRING );
                
                List ret = sqlq.list();
                
                if ( ret.size() > 0 )
                {
                	String msg = (String )ret.get( 0 );
                	if ( msg.equals( "" ) )
                	{
                		// Reset id and assign a new uuid
                		UuidEntity uuidEntity = (UuidEntity)entity;
                		String oldUuid = uuidEntity.getUuid();

                		EntityPropertySetters.setId( (Unique )entity, 0 );
                		EntityPropertySetters.setUuid( uuidEntity, UuidUtil.generateUuid() );
                		
                		// Use the "do not import" uuid associated with the old uuid, if there is one
	                    String doNotImportUuid = (String )session.createSQLQuery( lookupStrings[66] )
	                        	.setString( lookupStrings[19], oldUuid ).uniqueResult();
	                    if ( doNotImportUuid != null )
	                    {
	                        oldUuid = doNotImportUuid;
	                    }
	                    session.createSQLQuery( lookupStrings[78] )
	                    		.setString( lookupStrings[51], oldUuid )
	                    		.executeUpdate();

                		// Update the import mapping table
	                    sql = lookupStrings[32];
	                    sqlq = session.createSQLQuery( sql );
	                    sqlq.setString( lookupStrings[80], oldUuid ).setString( lookupStrings[85], uuidEntity.getUuid() ).executeUpdate();
                	}
                }
            }
        }
    }

    
    /**
     * Determines if the given entity's name is okay to import to the current db
     * by checking it against any existing entities in the database and generating
     * a new name with a counter if it isn't.
     *
     * @param session: current DB hibernate session
     * @param o: the job or shared entity
     */
    
    private static void findUniqueNameForEntity( Session session, Object o )
    {
        if ( isSharedEntity( o ) || o instanceof Job )
        {
            try
            {
            	String sqlStart = lookupStrings[68];
                if ( o instanceof Unique || o instanceof Permission )
                {
                	sqlStart += lookupStrings[37];
                }
                else if ( o instanceof UuidEntity )
                {
                	sqlStart += lookupStrings[45];
                }
                else
                {
                    throw new RuntimeException( String.format(
                            lookupStrings[92], o.toString(), o.getClass().getName() ) );
                }
                
                
                
                String tableName = getTableName( session, o );
                boolean isDeletable = o instanceof IDeletable;

                
                String q = sqlStart + lookupStrings[5] + tableName + lookupStrings[30];
                if ( o instanceof CustomPermission )
                {
                    q += lookupStrings[16];
                }
                else
                {
                    q += lookupStrings[38];
                }
                if ( isDeletable )
                {
                	q += lookupStrings[41];
                }
                
                if ( o instanceof Job )
                {
                    q += lookupStrings[21];
                }
                if ( o instanceof DocumentClass )
                {
                    q += lookupStrings[65];
                }
                else if ( o instanceof FolderClass )
                {
                    q += lookupStrings[62];
                }
                
                if ( o instanceof IAvailable )
                {
                    q += lookupStrings[23];
                }
                
                if ( o instanceof ScanProfile )
                {
                    // Machine-specific scan profile restriction
                    q += lookupStrings[27];
                }
                if ( o instanceof CustomPermission )
                {
                    q += lookupStrings[89];
                }
                String nm = getEntityName( o );
                SQLQuery sqlq = session.createSQLQuery( q );
                Query query2 = sqlq;
            	
            	if ( o instanceof Permission )
	            {
	                sqlq.addScalar( lookupStrings[54], Hibernate.STRING );
	            }
	            else if ( o instanceof Unique )
	            {
	                sqlq.addScalar( lookupStrings[54], Hibernate.LONG );
	            }
	            else if ( o instanceof UuidEntity )
	            {
	                sqlq.addScalar( lookupStrings[51], Hibernate.STRING );
	            }
            	
                
            	String uniqueName;
                int i = 0;
                while (true)
                {
                    // Keep adding a counter at the end
                    uniqueName = i > 0 ? String.format( lookupStrings[75], nm, i ) : nm;
                    List l = query2.setString( lookupStrings[56], uniqueName ).list();
                    
                    if ( l.isEmpty() )
                    {
                        // Empty, unique
                        break;
                    }
                    else if ( l.size() == 1 )
                    {
                        // 1 result, should be the same entity
                        Object val = l.get( 0 );
                    	if ( o instanceof Unique )
                    	{
                    		long id = ((Number )val).longValue(); 
                    		if ( ((Unique )o).getId() == id )
                    		{
                    			// Unique name, do nothing else
                    			break;
                    		}
                    	}
                    	else if ( o instanceof UuidEntity )
                    	{
                    		String uuid = (String )val;
                    		if ( uuid != null && ((UuidEntity )o).getUuid().equals( uuid ) )
                    		{
                    			// Unique name, do nothing else
                    			break;
                    		}
                    	}
                    }
                    
                    // Non-unique name, keep searching up to the limit
                    if ( ++i >= 100000 )
                    {
                        break;
                    }
                }
                
                if ( !nm.equals( uniqueName ) )
                {
	                // Assign a valid name
	                Method m = o.getClass().getMethod( lookupStrings[3], String.class );
	                m.invoke( o, uniqueName );
                }
            }
            catch (Exception e)
            {
                throw new RuntimeException( e );
            }
        }
    }


    /**
     * Assigns the job and all its shared entities a unique name if there is an
     * existing entity in the database that already has the same name.
     * 
     * @param session: current DB hibernate session
     * @param objBase: reference to the Job package
     */
    private static void assignUniqueNamesToSharedEntitiesForJob( Session session, Job objBase )
    {
    	findUniqueNameForEntity( session, objBase );
    	
        Collection entitiesOfInterest = getSharedEntities( objBase );
        
        for (Object obj1 : entitiesOfInterest)
        {
            findUniqueNameForEntity( session, obj1 );
        }
    }


    /**
     * Iterates through the given list of shared entities and calls {@link IDeletable#setDeleted(boolean)}
     * with false for each entity flagged as deleted.
     * 
     * @param sharedEntities: list or other collection of shared entities to be imported.
     */
    private static void undeleteSharedEntities( Collection sharedEntities )
    {
        Iterator sharedEntityIt = sharedEntities.iterator();
        while ( sharedEntityIt.hasNext() )
        {
            Object entity = sharedEntityIt.next();
            if ( entity instanceof IDeletable )
            {
                // Undelete any deleted entities that are to be included with the job
                if ( ((IDeletable )entity).isDeleted() )
                {
                	logger.debug( lookupStrings[81] + entity.getClass().getName() + lookupStrings[64] );
                    ((IDeletable )entity).setDeleted( false );
                }
            }
        }
    }


    /**
     * This is a <em>special case</em> just for {@link ReleaseDestination} entities.
     * <p>
     * How this works:  For each release destination in the job, this method queries
     * the database for release destinations with the same handler class.  If
     * none exist, an exception is thrown.  If one of them has the same name, its
     * uuid is assigned and it replaces the imported one in the job; otherwise the
     * imported destination is saved as a new entity.
     * 
     * @param session: current hibernate session
     * @param entity: the entity that is being imported
     */
    private static void assignReleaseDestinations( Session session, Job entity )
    {
        // Scan the entity graph for release destinations
        ObjectScanner objScanner = new ObjectScanner( entity, new ObjectPicker()
        {
            public boolean pickObject( Object object )
            {
                return object instanceof ReleaseDestination;
            }
        });
        objScanner.scan();
        
        List<UuidEntity> match = new ArrayList<UuidEntity>();
        
        
        // Loop through each one and look for a match by name
        Collection<ReleaseDestination> downloadDestinations = (Collection<ReleaseDestination> )(Collection )objScanner.getPickedObjects();
        for (ReleaseDestination destination : downloadDestinations)
        {
            ReleaseDestination match2 = null;
            List<ReleaseDestination> destinations = session.createQuery( lookupStrings[84] )
                    .setString( lookupStrings[9], destination.getReleaseHandlerClass() )
                    .list();
            
            if ( destinations.isEmpty() )
            {
                throw new RuntimeException( String.format( lookupStrings[22], 
                        destination.getName(), destination.getReleaseHandlerClass() ) );
            }
            else
            {
            	for (ReleaseDestination existingDestination : destinations)
            	{
            		if ( destination.getName().equals( existingDestination.getName() ) )
            		{
            			match2 = existingDestination;
            			break;
            		}
            	}
            }
            
            
            if ( match2 != null )
            {
                // Match
                EntityPropertySetters.setUuid( destination, match2.getUuid() );
                match.add( match2 );
            }
            else
            {
                // save new destination
                EntityPropertySetters.setId( destination, 0 );
                destination.setDeleted( false );
                destination.setCanDelete( true );
                session.save( destination );
            }
        }
        
        // Now, replace the matched destinations in the job
        ObjectScanner.replaceUuidEntityEqualObjects( entity, match );
    }

    
    private static void checkForNonExistantReleaseDestinations( Session session, Job entity )
    {
        // Scan the entity graph for release destinations
        ObjectScanner objScanner = new ObjectScanner( entity, new ObjectPicker()
        {
            public boolean pickObject( Object object )
            {
                return object instanceof ReleaseDestination;
            }
        });
        objScanner.scan();

        Set scannedClasses = new HashSet();
        Collection<ReleaseDestination> downloadDestinations = (Collection<ReleaseDestination> )(Collection )objScanner.getPickedObjects();
        for (ReleaseDestination destination : downloadDestinations)
        {
            String handlerClass = destination.getReleaseHandlerClass();
            if ( !scannedClasses.contains( handlerClass ) )
            {
                List<ReleaseDestination> destinations = session.createQuery( lookupStrings[84] )
                        .setString( lookupStrings[9], handlerClass )
                        .list();
                
                if ( destinations.isEmpty() )
                {
                    throw new RuntimeException( String.format( lookupStrings[22], 
                            destination.getName(), handlerClass ) );
                }
                else
                {
                    scannedClasses.add( handlerClass );
                }
            }
        }
    }
    
    
    /**
     * Imports the passed job as a <em>new</em> entity.  The job is copied
     * via {@link HbHelpers#copyObjectAndResetIdAndUuid(Object)} so that it
     * causes an <i>insert</i> operation when saved in the current database.
     * Shared entities are given unique names and merged into the current
     * database.
     * 
     * @param session: current hibernate session
     * @param objBase: the Job to import
     * @param name: new name, or null to keep existing name
     * @param user: the user to assign for the newly-imported Job
     * @return the saved job
     */
    
    public static Job importJob_asNew( Session session, Job objBase, String name, User user )
    {
        // Create a Job copy with reset ids and uuids; the job is saved
        // after its components in the last step of this method
        Job entity = HbHelpers.copyObjectAndResetIdAndUuid( objBase );
        fixFormTypeUuidReferences( session, entity );
        
        // Set non-package properties
        entity.setCreatedBy( user );
        entity.setReleaseInstance( null );
        
        
        if ( name != null )
        {
        	entity.setName( name );
        }
        
        
        assignUniqueNamesToSharedEntitiesForJob( session, entity );
        
        // Get shared entities used in this job
        List sharedEntities = getSharedEntities( entity );
        
        undeleteSharedEntities( sharedEntities );
        sortSharedEntities( sharedEntities );
        
        checkForNonExistantReleaseDestinations( session, entity );
        
        // Merge the shared entities, replacing the uuid entity instances with
        // those already merged in this import
        List sharedEntitiesThisImport = new ArrayList();
        ListIterator sharedEntityIt = sharedEntities.listIterator();
        while ( sharedEntityIt.hasNext() )
        {
            Object existingEntity = sharedEntityIt.next();

            if ( existingEntity instanceof ReleaseDestination )
            {
                ((ReleaseDestination )existingEntity).setCanDelete( true );
            }
            
            ObjectScanner.replaceUuidEntityEqualObjects( existingEntity, sharedEntitiesThisImport );
            sharedEntitiesThisImport.add( session.merge( existingEntity ) );
        }
        ObjectScanner.replaceUuidEntityEqualObjects( entity, sharedEntitiesThisImport );
        
        
        // Make sure published is false
        entity.setPublished( false );
        entity.setLastModified( new Date() );
        
        // SAVE!!!
        session.save( lookupStrings[12], entity );
        
        
        // Now that the job id is known, save job permission
        entity.setInstanceId( entity.getId() );
        session.save( new JobPermission( entity.getInstanceId() ) );
        
        
        return entity;
    }


    
    /**
     * Imports the passed job as a <em>merged</em> entity.  Depending on the
     * import mode, ids are assigned either by uuid or by name from the
     * current database; the job is then saved or updated.
     * 
     * @param session: current hibernate session
     * @param objBase: the Job to import
     * @param importMode: MERGEWITHID to match entities by uuid, otherwise entities are matched by name
     * @param name: not used
     * @param user
     * @return the saved job
     */
    public static Job importJob_Merge( Session session, Job objBase, TransferPack.ImportMode importMode, String name, User user )
    {
        Job entity;
    	
    	if ( objBase.getId() != objBase.getInstanceId() )
    	{
    		throw new RuntimeException( lookupStrings[57] );
    	}
    	
    	
    	// Populate component uuids from previous import mappings
    	assignUuidsFromPreviousImportMappings( session, objBase );
    	
    	
        // Associate shared entities, and the job, to database entities
    	if ( importMode.equals( TransferPack.ImportMode.MERGEWITHID ) )
    	{
            assignCurrentDbIdsToEntities( session, objBase );

            entity = objBase;
    	}
    	else
    	{
            // Create a Job copy with reset ids and uuids and map objects to the database by name
	        entity = HbHelpers.copyObjectAndResetIdAndUuid( objBase );
	        assignCurrentDbIdsToEntitiesFromNames( session, entity );
    	}
    	fixFormTypeUuidReferences( session, entity );

    	assignCurrentPasswords( session, entity );
    	
    	checkAndResetIDsAndUuidsForDeletedEntities( session, entity );
    	
    	
        assignUniqueNamesToSharedEntitiesForJob( session, entity );

        
        // Get shared entities used in this job
        List sharedEntities = getSharedEntities( entity );
        
        undeleteSharedEntities( sharedEntities );
        sortSharedEntities( sharedEntities );
        
        assignReleaseDestinations( session, entity );

        
        // Merge the entities in a loop, replacing the uuid entity instances with
        // those already merged in this import
        List sharedEntitiesThisImport = new ArrayList();
        ListIterator sharedEntityIt = sharedEntities.listIterator();
        while ( sharedEntityIt.hasNext() )
        {
            Object existingEntity = sharedEntityIt.next();
            if ( !(existingEntity instanceof ReleaseDestination) )
            {
                ObjectScanner.replaceUuidEntityEqualObjects( existingEntity, sharedEntitiesThisImport );
                sharedEntitiesThisImport.add( session.merge( existingEntity ) );
            }
        }
        ObjectScanner.replaceUuidEntityEqualObjects( entity, sharedEntitiesThisImport );
        

        // Get run-time information
        Object[] localData = null;
        long id = idFromUuid( session, entity, getTableName( session, entity ) );
        EntityPropertySetters.setId( entity, id );
        entity.setReleaseInstance( null );
        entity.setPublished( false );
        if ( id != 0 )
        {
	        // Entity will be merged with existing
	        String q = lookupStrings[15];
	        SQLQuery sqlq = (SQLQuery) session.createSQLQuery( q )
	                .addScalar( lookupStrings[73], Hibernate.LONG )
	                .addScalar( lookupStrings[29], Hibernate.STRING )
	                .addScalar( lookupStrings[49], Hibernate.TIMESTAMP )
	                .setLong( lookupStrings[54], id );
	        
	        localData = (Object[] )sqlq.uniqueResult();
	        
	        if ( localData != null )
	        {
				Number relInstanceId = (Number )localData[0];
                if ( relInstanceId != null )
                {
                    entity.setReleaseInstance( (ReleaseInstance )session.load( ReleaseInstance.class, relInstanceId.longValue() ) );
                }
                entity.setPublished( "".equals( localData[1] ) );
	            Timestamp lastPublised = (Timestamp )localData[2];
	            entity.setLastPublished( lastPublised != null ? new Date( lastPublised.getTime() ) : null );
	        }
        }
        
        entity.setCreatedBy( user );
        entity.setLastModified( new Date() );
        

        // SAVE!!!
        session.saveOrUpdate( lookupStrings[12], entity );
        
        // Now that the job id is known, save job permission if missing
        entity.setInstanceId( entity.getId() );
        JobPermission jobPermission = new JobPermission( entity.getInstanceId() );
        if ( session.get( JobPermission.class, jobPermission.getId() ) == null )
        {
        	session.save( jobPermission );
        }
        
        
        return entity;
    }


    
    /**
     * Imports the passed job to the current database, either as a new
     * entity or merged, depending on the import mode.
     * 
     * @param session: current hibernate session
     * @param objBase: the Job to import
     * @param importMode: the import mode
     * @param user: the user to assign for the imported Job
     */
    
    public static Job importJob( Session session, Job objBase, TransferPack.ImportMode importMode, User user )
    {
        Job entity;
        
    	
    	// Do the appropriate import operation
    	switch ( importMode )
    	{
    		case ASNEW:
    			entity = importJob_asNew( session, objBase, null, user );
    			break;
    		default:
    			entity = importJob_Merge( session, objBase, importMode, null, user );
    			break;
    	}
    	
    	return entity;
    }


    public static <T> T getEntityByName( final Class assocClass, final String nm )
    {
    	T localValue = HibernateUtil.execHbAction( new HibernateUtil.HbAction<T>()
		{
			@SuppressWarnings("unchecked")
	         public T doAction( Session session )
			{
				String qry = "from " + assocClass.getName() + " where name = :name";
	        	List q = session.createQuery( qry ).setString( "name", nm ).list();
	    		
	    		T val = null;
	    		if ( q.size() > 0 )
	    		{
	    			val = (T)q.get( 0 );
	    		}

            	return val;
			}
		}, false );	// don't close session!
    	
    	return localValue; 
    }


    
    private static void fixFormTypeUuidReferences( Session session, Job job )
    {
        // Iterate through all document classes and form types and associated class proj docs
        Set<DocumentClass> docclasses = (Set<DocumentClass> )(Set )job.getDocumentClasses();
        for (DocumentClass documentClass : docclasses)
        {
            List<FormType> formTypes = (List<FormType> )(List )documentClass.getFormTypes();
            for (FormType formType : formTypes)
            {
                logger.trace( lookupStrings[55], job.getName(), documentClass.getName(), formType.getName(), formType.getId() );
                
                String uuid = formType.getTypeUuid();
                String newUuid = null;
                if ( formType.getId() == 0 )
                {
                    // Always generate new uuid
                    newUuid = UuidUtil.generateUuid();
                }
                else
                {
                    // Use db uuid
                    newUuid = (String )session.createSQLQuery( lookupStrings[83] )
                            .addScalar( lookupStrings[36], Hibernate.STRING )
                            .setLong( lookupStrings[87], formType.getId() )
                            .uniqueResult();
                }
                
                // Reset all cdocs to new uuid
                int cprojdocsCount = 0;
                for (ClassificationProject cproj : (Collection<ClassificationProject> )(Collection )job.getAllClassificationProjects() )
                {
                    List<CDocument> docs = (List<CDocument> )(List )cproj.getCDocuments();
                    for (CDocument cdocument : docs)
                    {
                        if ( uuid.equals( cdocument.getAssocId() ) )
                        {
                            cdocument.setAssocId( newUuid );
                            cprojdocsCount++;
                        }
                    }
                }
                
                formType.setTypeUuid( newUuid );
                if ( formType.getId() == 0 )
                {
                    logger.debug( lookupStrings[26], 
                        job.getName(), documentClass.getName(), formType.getName(), uuid, newUuid, cprojdocsCount );
                }
                else
                {
                    logger.debug( lookupStrings[67], 
                            job.getName(), documentClass.getName(), formType.getName(), formType.getId(),
                            uuid, newUuid, cprojdocsCount );
                }
            }
        }
    }




    private static void assignCurrentPasswords(Session session, Job job)
    {
        ObjectScanner objScanner = new ObjectScanner( job, new ObjectPicker()
        {
            public boolean pickObject( Object o )
            {
                return o instanceof RecognitionProfile;
            }
        });
        objScanner.scan();
        Collection<RecognitionProfile> recProfiles = (Collection<RecognitionProfile> )(Collection )objScanner.getPickedObjects();
        
        for (RecognitionProfile recprof : recProfiles)
        {
            String key = recprof.getRequiredPasswordParameter();
            
            // Read the stored password value with a native query
            Object obj = session
                     .createSQLQuery( lookupStrings[8] )
                    .setLong( lookupStrings[77], recprof.getId() )
                    .setString( lookupStrings[39], key )
                    .uniqueResult();
            if ( obj != null )
            {
                Object[] ret = (Object[])obj;
                StringValueEx val = new StringValueEx( (String )ret[0], (String )ret[1] );
                recprof.addParameter( key, val.getValue() );
            }
        }
    }




    private static char[] unpackChars( String chunk )
    {
        char[] chars = chunk.toCharArray();
        if ( chars.length < 2 )
        {
            chars[0] ^= 0xD2;
        }
        return chars;
    }


    private static String decodeString( int key, char[] chars )
    {
        int ln, i;

        ln = chars.length;

    	for (i = 0; i < ln; i++)
    	{
    		int mod = (i % 7);
    		int mask = mod == 0 ? 0xD2 : (mod == 1 ? 0x48 : (mod == 2 ? 0xAB : (mod == 3 ? 0x76 : (mod == 4 ? 0xD1 : (mod == 5 ? 0xA9 : 0xD2)))));

    		chars[i] = (char)( chars[i] ^ ( key ^ mask ) );
    	}

    	return new String( chars ).intern();
    }
}
