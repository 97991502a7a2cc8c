/*
 * Performs one get, set or delete on a ConfigurationParameters row, chosen by the config_param_op,
 * param_name and param_value entries of the database configuration. Each operation opens its own
 * session and always closes it. Set and delete run in a transaction that is rolled back on any
 * failure. Only get produces text, which getOutput returns.
 */
package scanserver.util.hibernate;

import java.util.List;

import org.hibernate.Session;

import daltetec.util.SafeMethods;

public class ConfigParamJob extends HibernateJob {

	/**
	 * Stays the empty string unless a get operation stores its message; set and delete leave it
	 * unchanged.
	 */
	private String output = "";

	@Override
	protected void execute() {
		String operation = getDbConfigProperties().getProperty("config_param_op");
		String name = getDbConfigProperties().getProperty("param_name");
		String value = getDbConfigProperties().getProperty("param_value");
		// Only "set" is compared ignoring case; "delete" and "get" must be lower case. Any other
		// value opens no session and does nothing.
		if(operation.equalsIgnoreCase("set")){
			setConfigParam(newSession(), name, value);
		}else if(operation.equals("delete")){
			deleteConfigParam(newSession(), name);
		}else if(operation.equals("get")){
			getConfigParam(newSession(), name);
		}
	}
	private void setConfigParam(Session session, String name, String value){		
		try{
			session.beginTransaction();
			value = NullSafeString.writeDbString(value);
			// Counts first to choose between insert and update. The cast through Number accepts
			// whatever numeric type the driver returns for count(*).
			int rc  = ((Number)session.createSQLQuery("select count(*) from ConfigurationParameters where name=:name").setString("name", name).uniqueResult()).intValue();
			if(rc==0){
				rc = session.createSQLQuery("insert into ConfigurationParameters(name, value) values(:name, :value)").setString("name", name).setString("value", value).executeUpdate();
				// Any row count other than one aborts, and the catch block rolls back.
				if(rc!=1){
					throw new RuntimeException("Failed to insert config param");
				}
			}else{
				rc = session.createSQLQuery("update ConfigurationParameters set value=:value where name=:name").setString("name", name).setString("value", value).executeUpdate();
				if(rc!=1){
					throw new RuntimeException("Failed to update config param");
				}
			}
			session.getTransaction().commit();
		}catch(Exception ex){
			SafeMethods.rollback(session.getTransaction());
			// Wraps every failure, even RuntimeExceptions, in a new RuntimeException.
			throw new RuntimeException(ex);
		}finally {
			SafeMethods.close(session);
		}
	}
	private void deleteConfigParam(Session session, String name){
		try{
			session.beginTransaction();
			int rc = session.createSQLQuery("delete from ConfigurationParameters where name=:name").setString("name", name).executeUpdate();
			// Deleting a name that does not exist affects zero rows, so it is reported as a
			// failure rather than ignored.
			if(rc!=1){
				throw new RuntimeException("Failed to delete config param");
			}
			session.getTransaction().commit();
		}catch(Exception ex){
			SafeMethods.rollback(session.getTransaction());
			throw new RuntimeException(ex);
		}finally {
			SafeMethods.close(session);
		}
	}
	
	private void getConfigParam(Session session, String name){
		try{
			// Reads without a transaction; if several rows share the name, the first one returned
			// is reported.
			List<String> res = session.createSQLQuery("select value from ConfigurationParameters where name=:name").setString("name", name).list();
			if(res==null || res.isEmpty()){
				this.output = "Parameter '" + name + "' does not exist\n";
			}
			else{
				this.output = "Value for parameter '" + name + "' is '" + res.get(0) + "'\n";
			}
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}finally {
			SafeMethods.close(session);
		}		
	}

	@Override
	protected String getOutput() {
		return output;
	}
}
