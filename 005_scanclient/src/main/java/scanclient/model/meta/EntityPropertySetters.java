/*
 * Sets id, uuid and version on entity objects through reflection, so the setters need not be
 * public. Each public method asks getSetter for the method, invokes it, and wraps any lookup or
 * invocation failure in a RuntimeException naming the class. getSetter caches found methods in a
 * static map keyed by runtime class, method name and argument types, searching up the superclass
 * chain on a miss. The map is shared by all callers and guarded by its own lock.
 */
package scanclient.model.meta;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import scanclient.model.Unique;
import scanclient.model.UuidEntity;
import scanclient.model.VersionedEntity;
import scanclient.util.StringUtils;

/**
 * Static helpers that invoke the id, uuid and version setters of entity beans
 * through reflection, keeping a private cache of the looked-up setter methods.
 */
public class EntityPropertySetters
{
    private static final Logger LOG = Logger.getLogger( EntityPropertySetters.class );
    
    /**
     * Cache shared by all threads; it is only read or written inside synchronized(setters).
     */
    private static final Map<String, Method> setters = new HashMap<String, Method>();

    // private to prevent instantiation
    private EntityPropertySetters() { }

    public static void setId( Unique entity, long value )
    {
        try
        {
          // A non-zero current id is only traced; the new value still overwrites it.
          if( entity.getId() != 0 ) {
              if( LOG.isTraceEnabled() )
                  LOG.trace( "Setting Id on Unique object with non-zero current value" );
          }
          
          Method method = null;
          try {
              // fall back to setId(int) when there is no setId(long)
              method = getSetter( entity, "setId", long.class );
              method.invoke( entity, value );
          }
          catch( java.lang.NoSuchMethodException exNsme ) {
              if( LOG.isTraceEnabled() )
                  LOG.trace( "Method setId(long) not found in class " + entity.getClass().getName() +
                      ", attempting to find setId(int)..." );
              
              try {
	              // The long is narrowed with a plain cast that keeps the low 32 bits: 5 stays 5,
	              // while 4294967297 becomes 1.
	              method = getSetter( entity, "setId", int.class );
	              method.invoke( entity, (int)value );
              }
              catch( java.lang.NoSuchMethodException exNsme2 ) {
                  LOG.error( "Failed to find both setId(long) and setId(int) in class " + entity.getClass().getName(), exNsme2 );
                  throw new RuntimeException( "Could not find either setId(long) or setId(int) in class " + entity.getClass().getName(), exNsme2 );
              }

          }
          
        }
        catch( RuntimeException runtEx ) {
            // RuntimeExceptions, including the one thrown when neither setter exists, pass through
            // unwrapped; other checked failures such as IllegalAccessException or
            // InvocationTargetException are wrapped below.
            throw runtEx;
        }
        catch( Exception ex ) {
            throw new RuntimeException( "Error while trying to invoke setId() on class " + entity.getClass().getName(), ex );
        }
  }

    public static void setStringId( Object entity, String value )
    {
      try
      {
        if ( LOG.isTraceEnabled() )
          LOG.trace( "Setting string Id on object of class " + entity.getClass().getName() );
        
		Method method = getSetter( entity, "setId", String.class );
        method.invoke( entity, value );
      }
      catch( java.lang.NoSuchMethodException exNsme ) {
            throw new RuntimeException( "Could not find method setId(String) in class " + entity.getClass().getName(), exNsme );    	
      }
      catch( Exception ex )
      {
    	  throw new RuntimeException( "Error while invoking setId(String) on object of class " + entity.getClass().getName(), ex );
      }
    }
    
    public static void setUuid( UuidEntity entity, String value )
    {
      try
      {
        if ( LOG.isTraceEnabled() )
          LOG.trace( "Setting uuid on object of class " + entity.getClass().getName() );
        
		Method method = getSetter( entity, "setUuid", String.class );
        method.invoke( entity, value );
      }
      catch( java.lang.NoSuchMethodException exNsme ) {
            throw new RuntimeException( "Could not find method setUuid(String) in class " + entity.getClass().getName(), exNsme );    	
      }
      catch( Exception ex )
      {
    	  throw new RuntimeException( "Error while invoking setUuid(String) on object of class " + entity.getClass().getName(), ex );
      }
    }
    
    public static void setVersion( VersionedEntity entity, int version )
    {
      try
      {
		Method method = getSetter( entity, "setVersion", int.class );
        method.invoke( entity, version );
      }
      catch( java.lang.NoSuchMethodException exNsme ) {
            throw new RuntimeException( "Could not find method setVersion(int) in class " + entity.getClass().getName(), exNsme );    	
      }
      catch( Exception ex )
      {
    	  throw new RuntimeException( "Error while invoking setVersion(int) on object of class " + entity.getClass().getName(), ex );
      }
    }

    /**
     * Lookup starts at the target's runtime class and walks up the superclasses with
     * getDeclaredMethod, which matches only exact parameter types (long, not Long) and also finds
     * non-public methods. Found methods are cached under the runtime class's key, so a subclass
     * gets its own entry even when the method is declared higher up; failed lookups are not cached
     * and repeat the full walk.
     */
    private static Method getSetter( Object target, String methodName, Class... argTypes ) throws NoSuchMethodException
    {
        Method method;

        // lock ensures no two same setters get created by two different threads..
        synchronized( setters ) {
            String key = target.getClass().getName() + "::" + methodName + "(" + StringUtils.arrayToString(",", (Object[])argTypes) + ")";
            method = setters.get( key );
            
            Class clazz = target.getClass();
            while( method == null ) {
            	try {
            		method = clazz.getDeclaredMethod( methodName, argTypes );
		            // Non-public setters are made accessible once, before caching, so later
		            // invocations from the cache need no further step.
		            if( ! Modifier.isPublic( method.getModifiers() ) )
		                method.setAccessible( true );

		            setters.put( key, method );
            	}
            	catch( NoSuchMethodException nsme ) {
            		if( LOG.isTraceEnabled() ) {
            			LOG.trace( "Could not find method " + methodName + "(" + StringUtils.arrayToString(",", (Object[])argTypes)  + ") in class " + clazz + ", will search in super-class.." );
            		}
            		
            		// Past Object, getSuperclass returns null, which ends the search by rethrowing
            		// the last NoSuchMethodException.
            		clazz = clazz.getSuperclass();
            		if( clazz == null ) {
            		    LOG.error( "Could not find method " + methodName + "(" + StringUtils.arrayToString(",", (Object[])argTypes)  + ") in class " + target.getClass().getName() + " or in any of its super-classes", nsme );
            			throw nsme;
            		}
            	}
            }
        }
        
        return method;
    }
}
