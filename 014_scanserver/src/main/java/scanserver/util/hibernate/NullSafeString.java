/*
 * A Hibernate string type that, once switched on, writes an empty string as EMPTY_MARK and reads
 * EMPTY_MARK back as an empty string, while null is written as a real VARCHAR null. Until
 * enableEmptyStringTreatingForOracle is called, get and set pass straight to StringType. The
 * static readDbString and writeDbString apply the same mapping to values that do not go through
 * this type.
 */
package scanserver.util.hibernate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.hibernate.type.StringType;

import daltetec.filter.Condition;

/**
 * Invented for Oracle only to distinguish empty strings from null ones
 */
public class NullSafeString extends StringType {
    private static final Logger LOG = Logger.getLogger(NullSafeString.class);
    
    public static final String EMPTY_MARK = "___EMPTY___";
    
    /**
     * A global switch shared by every instance. Nothing here ever resets it, so once it is on it
     * stays on.
     */
    private static boolean treatOracleStrings = false;
    
    public static final NullSafeString INSTANCE = new NullSafeString();
    
    public NullSafeString() {
        LOG.trace("NullSafeString created!");
    }
    
    public static void enableEmptyStringTreatingForOracle() {
        treatOracleStrings = true;
        // Condition.EMPTY_STRING is set to the same marker that set writes for empty values.
        Condition.EMPTY_STRING = EMPTY_MARK;
    }
    
    @Override
    public String getName() {
        return "nullsafestring";
    }
    
   @Override
    public Object get(ResultSet rs, String name) throws SQLException{
        if(treatOracleStrings) {
            String str = rs.getString(name);
            if(LOG.isTraceEnabled()) LOG.trace("Got value '" + str + "' for column " + name);
            // Null stays null, the marker comes back as "", and any other value is returned as
            // read.
            return (str == null || !str.equals(EMPTY_MARK)) ? str : "";
        } else {
            LOG.trace("Passthrough to StringType");
            return super.get(rs, name);
        }
   }

   @Override
   public void set(PreparedStatement st, Object value, int index) throws SQLException{
       if(treatOracleStrings) {
           if(LOG.isTraceEnabled()) LOG.trace("Setting value '" + value + "' for column " + index);
           if(value == null) st.setNull(index, Types.VARCHAR);
           else {
              // The marker is written only for a value equal to the empty string, so "" and null
              // go into the database as different values.
              if(value.equals("")) st.setString(index, EMPTY_MARK);
              else st.setString(index, (String)value);
           }
       } else {
           LOG.trace("Passthrough to StringType");
           super.set(st, value, index);
       }
   }

   /**
    * Uses the same read mapping as get, for strings obtained outside this type. While the switch
    * is off, the input is returned unchanged.
    */
   public static String readDbString(String str) {
      return treatOracleStrings ? ((str != null && str.equals(EMPTY_MARK)) ? "" : str) : str;
   }

   public static String writeDbString(String str) {
      return treatOracleStrings ? ((str != null && str.equals("")) ? EMPTY_MARK : str) : str;
   }
}
