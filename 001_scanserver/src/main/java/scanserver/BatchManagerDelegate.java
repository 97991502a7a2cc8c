/*
 * Static helpers for the scan server's job and batch data. Each method builds SQL or HQL text from
 * the shared STRINGS table, runs it on a Hibernate session, binds permission ids, user ids and
 * state names, and maps the rows into Job, JobInfo, BatchInfo and related objects. The batch
 * queries in both listBatches overloads and in findBatchInfo select columns in the order
 * toBatchInfo reads them by position, so their scalar lists and that method must change together.
 * Most methods use the caller's session and leave the transaction to the caller. getServerText and
 * trainRegistrationFromSample open, roll back and close their own. STRINGS and the two loggers are
 * static and are read by nearly every method, so they must hold values before the first call.
 */
package scanserver;
import com.miriria.workflow.Process;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.logging.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.jdbc.core.JdbcTemplate;

import scanclient.comm.BatchInfo;
import scanclient.comm.ConfigConst.PersistentDomain;
import scanclient.comm.JobInfo;
import scanclient.model.Job;
import scanclient.model.auth.User;
import scanclient.model.auth.perm.AdminJobsPermission;
import scanclient.model.auth.perm.AdminPermission;
import scanclient.model.auth.perm.BatchManagerPermission;
import scanclient.model.auth.perm.CreateBatchPermission;
import scanclient.model.auth.perm.CustomPermission;
import scanclient.model.auth.perm.PrivateBatchesOfOthersPermission;
import scanclient.model.meta.EntityPropertySetters;
import scanclient.util.StringUtils;
import daltetec.filter.BatchInfoFilter;
import daltetec.filter.BatchInfoFilterableField;
import daltetec.filter.BatchInfoSortableField;
import scanserver.util.hibernate.HibernateUtil;
import scanserver.util.hibernate.NullSafeString;
import com.miriria.tc.model.object.BatchEnums;
import com.miriria.workflow.Process.StepState;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import org.apache.commons.io.FileUtils;
import org.hibernate.Transaction;
import org.hibernate.jdbc.Work;
import scanclient.model.Batch;
import scanclient.model.DataSourceDef;
import scanclient.model.WNode;
import scanclient.model.index.SamplePage;
import daltetec.cognition.registration.RegistrationTrainData;
import daltetec.model.cognition.ClassificationProject;
import daltetec.model.cognition.ClassificationProjectTrainingData;
import daltetec.model.workflow.ProcessImpl;
import daltetec.model.workflow.StepImpl;
import daltetec.util.SafeMethods;
import scanserver.dispatcher.core.DispatcherDelegate;
import scanserver.model.ScanServerException;
import scanserver.model.StatsBatch;
import scanserver.model.UserSession;
import scanserver.util.hibernate.HbHelpers;

/**
 * Holds only static members, so no instance is needed. Every method works on a session that is
 * passed in, taken from the current thread, or opened locally.
 */
public class BatchManagerDelegate {
    /**
     * General logger for query timings, row counts and errors.
     */
    private static Logger log;
    /**
     * Separate logger used only by loadBatchWithJob to time its load and DTO-conversion steps.
     */
    private static Logger auditLog;

	// text table holding query texts, parameter names and log messages
	private static String[] STRINGS;

/**
 * Uses the session bound to the current thread, so the returned Job belongs to that session and is
 * only usable while it stays open.
 */
public static Job loadJob(long id) {
		Session session = HibernateUtil.getThreadSession();

		return loadJob(session, id);
	}
	

	public static Job loadJob(Session session, long jobId) {

		log.debug(String.format(STRINGS[181],  jobId));
		// session.load by entity name can return an uninitialized proxy; a missing row only
		// surfaces when a non-id property is first read.
		Job job = (Job)session.load(STRINGS[87], jobId);
		// The format arguments are evaluated before log.debug checks the level. Reading the
		// instance id and name here therefore initializes the proxy, so a missing job fails inside
		// this method at any log level.
		log.debug(String.format(STRINGS[96], jobId, job.getId(), job.getInstanceId(), job.getName()));
		
		return job;
	}

	/**
	 * Gets the visible job ids first and then loads each job singly, so the result keeps the id
	 * order returned by queryJobIds and costs one load per job.
	 */
	public static List<Job> loadJobs(Session session, User user, int param) {
		// BatchId -1 is never bound here, because mode 3 is the only mode that binds it. Both
		// flags are false, so the published and created fragments are left out.
		List<Long> jobIds = queryJobIds(user, session, param, -1, false, false);
		if (log.isDebugEnabled()) {
			log.debug(String.format(STRINGS[117], jobIds.size(), StringUtils.listToString(",", jobIds)));
		}
		
		// Presized to the id count, since exactly one Job is added per id.
		List<Job> jobs = new ArrayList<Job>(jobIds.size());
		for (Long jobId : jobIds) {
			jobs.add(loadJob(session, jobId.longValue()));
		}
		
		return jobs;
	}
	
	/**
	 * Assembles one SQL statement from fixed fragments plus optional ones chosen by param (0, 1 or
	 * 3 have their own fragments), isPublished and is_created. It returns the matching job ids as
	 * Longs.
	 */
	public static List<Long> queryJobIds(User user, org.hibernate.Session session, int param, long BatchId, boolean isPublished, boolean is_created ){
    	
    	// Mode 0 is refused up front unless the user administers jobs or users. The query is never
    	// built for other users.
    	if(param == 0 && !user.isJobAdministrator() && !user.isUserAdministrator())
    		throw new RuntimeException(STRINGS[8]);
    	   	
    	// Example: param 3 with both flags false concatenates fragments 145, 106, 168, 166, 10,
    	// 75, 5 and 67. param 0 with isPublished true gives 145, 135, 106, 166, 84, 109, 5 and
    	// 180. The is_created fragment is closed by a quote around the LOCKED_ON enum value, so
    	// the fragment must open that literal.
    	String queryStr = 	STRINGS[145] + 
    					(isPublished ? STRINGS[135] : "")	+
    					STRINGS[106] +
    					(param == 1 || param == 3 ? STRINGS[168] : "" )+
    					STRINGS[166] + (param == 0 ? STRINGS[84] : "" )
    					+ (param == 1 || param == 3 ? STRINGS[10] : "")
    					+ (param == 3 ? STRINGS[75] : "" )
    					+ (isPublished ?  STRINGS[109] : "")
    					+ (is_created ? STRINGS[25] + Job.PrivateBatchesValuesEnum.LOCKED_ON + "'" : "")
    					+ STRINGS[5] + (param == 0 ? STRINGS[180] : STRINGS[67]);   
     	
    	// The single id column is read as LONG. The admin, admin-jobs and create-batch permission
    	// ids and three fixed values are bound in every mode, so each query variant must reference
    	// those names.
    	Query query = session.createSQLQuery(queryStr).addScalar(STRINGS[1],Hibernate.LONG)
    																  .setString(STRINGS[98], AdminPermission.INSTANCE.getId())
    																  .setString(STRINGS[57], AdminJobsPermission.INSTANCE.getId())
    																  .setString(STRINGS[128], CreateBatchPermission.INSTANCE.getId())
        															  .setString(STRINGS[183],STRINGS[21])			
        															  .setLong(STRINGS[137], 0)
        															  .setString(STRINGS[186], STRINGS[16]);
    	// The batch id is bound only in mode 3, the only mode whose appended fragment carries that
    	// parameter.
    	if(param == 3)
    		query.setLong(STRINGS[44], BatchId);
    	
    	// The user id is bound whenever a user is given, since every mode filters by it.
    	if(user != null)
    		query.setLong(STRINGS[125], user.getId());
    	
    	// Start time for the debug line, which reports how long query.list took.
    	long ms = System.currentTimeMillis();
    	@SuppressWarnings("unchecked")
		List<Number> ids = query.list();
    	
    	if(log.isDebugEnabled()){
    		// Modes 0 and 1 share one message that names the mode. Mode 3 adds the batch id. Other
    		// param values log nothing.
    		if(param == 0 || param == 1){
    			log.debug(String.format(STRINGS[20], ids.size(), param == 0 ? STRINGS[12] : STRINGS[2], user.getUserName(), System.currentTimeMillis()-ms));
    		}else if(param == 3){
    			log.debug(String.format(STRINGS[18], ids.size(), user.getUserName(), BatchId, System.currentTimeMillis()-ms));    			
    		}
    	}
    	
    	// Copies each returned Number into a Long so callers get a List<Long> whatever numeric
    	// type the driver returned.
    	List<Long> longids = new ArrayList<Long>(ids.size());
    	for (Number lng : ids) {
        	longids.add(new Long(lng.longValue()));
		}
    	
    	return longids;

    }
	/**
	 * Runs a single-row count with the user id as its one positional parameter. Spring's
	 * queryForLong expects exactly one row and one column.
	 */
	public static long countJobs(JdbcTemplate template, long liUserId) {

		return template.queryForLong(STRINGS[60], new Object[]{ liUserId });
	}
	
	/**
	 * Convenience overload bound to the current thread's session.
	 */
	public static List listDomainEntries(PersistentDomain domain, Long... ids) {
		return listDomainEntries(domain, HibernateUtil.getThreadSession(), ids);
	}

	/**
	 * A null session is rejected before the domain or ids are examined.
	 */
	public static List listDomainEntries(PersistentDomain domain, Session session, Long... ids) {
		if (session == null) 
            throw new RuntimeException(STRINGS[54]);
        
        //only these domains currently support parameter of ids      
        if (ids.length > 0 && domain != PersistentDomain.scanprofiles && domain != PersistentDomain.datasources) 
            throw new RuntimeException(STRINGS[32]);

		
		// A domain with no case below leaves entries null, so callers can get null rather than an
		// empty list.
		List entries = null;
		String queryString = null;
		Query query = null;
		
		switch (domain) {
		
			case fieldtypes:
				entries = session.createQuery(STRINGS[108]).list();
				break;
				
			case folderclasses:
				entries = session.createQuery(STRINGS[158]).list();
				break;
				
			case recognitionprofiles:
				entries = session.createQuery(STRINGS[36]).list();;
				break;
				
			case documentclasses:
				entries = session.createQuery(STRINGS[69]).list();
				break;
				
			// With ids, the shared fragment at 134 is appended and the ids are bound as a list.
			// Example: ids 4 and 9 return only those two scan profiles, and no ids returns all of
			// them.
			case scanprofiles:
				queryString = STRINGS[115];
				
				if (ids.length > 0) {
					queryString += STRINGS[134];
				}		
				
				query = session.createQuery(queryString);
				
				if (ids.length > 0) {
					// The varargs array is bound directly as the parameter list. The empty case
					// never gets here because the clause is only added when ids.length > 0.
					query.setParameterList(STRINGS[133], ids);
				}
				entries = query.list();
				break;
				
			case datasources:
				queryString = STRINGS[142];
				
				if (ids.length > 0) {
					queryString += STRINGS[134];
				}		
				
				query = session.createQuery(queryString);
				
				if (ids.length > 0) {
					query.setParameterList(STRINGS[133], ids);
				}
				entries = query.list();
				break;
			
			case permissions:
				queryString = STRINGS[101];
				entries = session.createQuery(queryString).list();
				// Logs how many permission rows were read, to help trace permission loading.
				log.debug(String.format(STRINGS[187], entries.size()));
				break;
				
			case groups:
				queryString = STRINGS[157];
				entries = session.createQuery(queryString).list();
				break;
				
			case releaseDestinations:
				entries = session.createQuery(STRINGS[62]).list();
				break;
		}

		return entries;
	}
	
	/**
	 * Returns a count per entry id for data sources or scan profiles only; any other domain
	 * throws. A null or empty ids list counts every entry instead of none.
	 */
	public static Map<Long, Integer> countDomainEntries(Session session, PersistentDomain domain, List<Long> ids) {
		if (session == null) 
			throw new RuntimeException(STRINGS[63]);
		String queryString = null;
	
		switch (domain) {
			case datasources:
				queryString=STRINGS[165];
				break;
			case scanprofiles:
				queryString=STRINGS[160];
				break;
			default:				
				throw new RuntimeException(STRINGS[43] + domain);
		}
		
		// Same ids clause and parameter name as listDomainEntries, so the count queries must use
		// the same alias those fragments refer to.
		if (ids != null && !ids.isEmpty()) {
			queryString += STRINGS[134];
		}	
		Query query = session .createQuery(queryString);
		if (ids != null && !ids.isEmpty()) {
			query.setParameterList(STRINGS[133], ids);
		}
		// Each row is [id, count]. Example: rows (7, 3) and (9, 0) give {7=3, 9=0}. If an id
		// appeared twice, the later row would replace the earlier one.
		List counts = query.list();
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		if (counts != null) {
    		for (Object rowObj : counts) {
    			Object[] row = (Object[]) rowObj;
    			result.put(
    				((Number)row[0]).longValue(),
    				((Number)row[1]).intValue()
    				);
    		}
    	}
		return result;
	}
	
	/**
	 * Mode 1 with the published fragment and no created filter.
	 */
	public static List<Long> queryJobIds(User user, Session session) {
		return queryJobIds(user, session, 1, -1, true, false);
	}
	
	/**
	 * Returns JobInfo DTOs for the ids the chosen mode finds, fetched in a second HQL query by id
	 * list.
	 */
	public static List<JobInfo> listJobInfos(User user, org.hibernate.Session session, int param, boolean  published, boolean is_created) {
		List<Long> jobIds = queryJobIds(user, session, param, -1, published, is_created);
    	// Returns a fresh list before binding, so setParameterList is never called with an empty
    	// collection.
    	if(jobIds.isEmpty())
    		return new ArrayList<JobInfo>();
    	
    	// The order of the result is set by this HQL text, not by the order of jobIds.
    	return session.createQuery(STRINGS[92])
		      .setParameterList(STRINGS[94], jobIds)
		      .list();
		
    }
    
    /**
     * Each row pairs a mapped Job entity with a count column, and the given id is bound once. The
     * map is keyed by Job, so lookups depend on how Job defines equality.
     */
    public static Map<Job, Integer> countBatchesPerJob(org.hibernate.Session session, long id) {
	      List rows = session.createSQLQuery(STRINGS[88])
	          .addEntity(STRINGS[87])
	          .addScalar(STRINGS[182], Hibernate.INTEGER)
	          .setLong(STRINGS[105], id)
	          .list();
	      
	      Map<Job, Integer> res = new HashMap<Job, Integer>(rows.size());
	      for (Object rowObj : rows) {
	      	Object[] row = (Object[])rowObj;
	      	Job job = (Job)row[0];
	      	Number batchCount = (Number)row[1];
	      	// A null count (for example from an outer join with no batches) is stored as 0.
	      	res.put(job, batchCount != null ? batchCount.intValue() : new Integer(0));
	      }
	      
	      return res;
	}

	/**
	 * Chooses one of two SQL texts. Both must return the eleven aliases listed below, in that
	 * order, and use the same bound parameters.
	 */
	public static List<JobInfo> listJobInfosWithBatchCounts(Session session, User user, boolean useFirstQuery) {
		String queryString;
		if (useFirstQuery) {
			queryString = STRINGS[161];
		}
		else {
			queryString = STRINGS[184];
		}
		
		List rows = session.createSQLQuery(queryString)
			.addScalar(STRINGS[1], Hibernate.LONG)
			.addScalar(STRINGS[190], Hibernate.STRING)
			.addScalar(STRINGS[146], Hibernate.STRING)
			.addScalar(STRINGS[95], Hibernate.STRING)
			.addScalar(STRINGS[72], Hibernate.LONG)
			.addScalar(STRINGS[147], Hibernate.STRING)
			.addScalar(STRINGS[3], Hibernate.STRING)
			.addScalar(STRINGS[7], Hibernate.TIMESTAMP)
			.addScalar(STRINGS[85], Hibernate.TIMESTAMP)
			.addScalar(STRINGS[118], Hibernate.LONG)
			.addScalar(STRINGS[182], Hibernate.INTEGER)
			.setString(STRINGS[98], AdminPermission.INSTANCE.getId())
			.setString(STRINGS[57], AdminJobsPermission.INSTANCE.getId())
			.setString(STRINGS[183], STRINGS[21])
			.setLong(STRINGS[137], 0L)
			.setLong(STRINGS[125], user.getId())
			.list();
		
		// Presized to the row count, since exactly one JobInfo is added per row.
		List<JobInfo> infos = new ArrayList<JobInfo>(rows.size());
		for (Object rowObj : rows) {
			Object[] row = (Object[]) rowObj;
			// col walks the row in the same order as the addScalar calls. Adding or moving a
			// scalar means moving the matching read here.
			int col = 0;
			JobInfo info = new JobInfo();
			EntityPropertySetters.setId(info, ((Number) row[col++]).longValue());
			EntityPropertySetters.setUuid(info, NullSafeString.readDbString((String) row[col++]));
			info.setName(NullSafeString.readDbString((String) row[col++]));
			info.setDescription(NullSafeString.readDbString((String) row[col++]));
			info.setInstanceId(((Number) row[col++]).longValue());
			// The flag columns hold single-letter strings. Only an exact "Y" sets published or
			// deleted, and any other value reads as false.
			info.setPublished(((String) row[col++]).equals("Y"));
			info.setDeleted(((String) row[col++]).equals("Y"));
			Timestamp lastPublished = (Timestamp) row[col++];
			info.setLastPublished(lastPublished != null ? new Date(lastPublished.getTime()) : null);
			Timestamp lastModified = (Timestamp) row[col++];
			info.setLastModified(lastModified != null ? new Date(lastModified.getTime()) : null);
			Number releaseInstanceId = (Number) row[col++];
			// Missing release instances and batch counts become 0 rather than null.
			info.setReleaseInstanceId(releaseInstanceId != null ? releaseInstanceId.longValue() : 0L);
			Number batchCount = (Number) row[col++];
			info.setBatchCount(batchCount != null ? batchCount.intValue() : 0);
			infos.add(info);
		}
		
		return infos;
	}
	
	/**
	 * Lists batches waiting at the named step, optionally narrowed and sorted by a
	 * BatchInfoFilter. processStep is required and the user is required, because its id is bound
	 * below.
	 */
	public static List<BatchInfo> listBatches(Session session, User user, String processStep, BatchInfoFilter filter) {
		
		// Rejected before any query text is built, since the name is bound into the step list
		// below.
		if (processStep == null) throw new NullPointerException(STRINGS[14]);
		
		String whereClause = "";
		Map<String, Object> paramMap = null;
		
		//geterate actual WHERE clause for filters if provided
		if (filter != null) {
			
			//supported filterable fields
			Map<BatchInfoFilterableField, String> filterableFields = new HashMap<BatchInfoFilterableField, String>();
			// Maps each filterable field to the column expression getSqlClause writes.
			// getSqlClause also fills paramMap with the named values its clause refers to.
			filterableFields.put(BatchInfoFilterableField.BATCH_NAME, STRINGS[97]);
			filterableFields.put(BatchInfoFilterableField.BATCH_DESCRIPTION, STRINGS[124]);
			filterableFields.put(BatchInfoFilterableField.BATCH_STATUS, STRINGS[49]);
			filterableFields.put(BatchInfoFilterableField.JOB_NAME, STRINGS[29]);
			filterableFields.put(BatchInfoFilterableField.CREATOR_USERNAME, STRINGS[55]);
			filterableFields.put(BatchInfoFilterableField.CREATION_DATE, STRINGS[99]);
			filterableFields.put(BatchInfoFilterableField.PRIORITY, STRINGS[48]);
			filterableFields.put(BatchInfoFilterableField.STEP_NAME, STRINGS[123]);
	
			paramMap = new HashMap<String, Object>();
			
			//generate WHERE clause 
			whereClause = filter.getSqlClause(
					filterableFields, 
					paramMap);
		}
		
		// The generated WHERE text is logged only when it is non-empty and debug is on.
		if (!whereClause.isEmpty() && log.isDebugEnabled()) {
			log.debug(STRINGS[155] + whereClause);
		}
		
		// The filter clause is joined to the base query through the fragment at 81, so that
		// fragment must suit the base text, for example by being AND when the base already has a
		// WHERE.
		String queryString = STRINGS[41];		
		if (!whereClause.isEmpty()) {
			queryString += STRINGS[81] + whereClause;
		}
		
		//generata ORDER BY clause for sorting if provided
		String orderByClause;
		
		// The filter's own sort fields come first, then priority descending and creation date
		// ascending as tie-breakers. Example: sorting by batch name gives name, then priority,
		// then date.
		if (filter != null) {
			List<BatchInfoSortableField> sortableFields = new ArrayList<BatchInfoSortableField>();
			sortableFields.addAll(filter.getSortFields());
			sortableFields.add(BatchInfoSortableField.PRIORITY_DESC);
			sortableFields.add(BatchInfoSortableField.CREATION_DATE_ASC);
			
			// Same field-to-column map as the WHERE step. The two maps must stay identical so
			// filtering and sorting address the same columns.
			Map<BatchInfoFilterableField, String> filterableFields = new HashMap<BatchInfoFilterableField, String>();
			filterableFields.put(BatchInfoFilterableField.BATCH_NAME, STRINGS[97]);
			filterableFields.put(BatchInfoFilterableField.BATCH_DESCRIPTION, STRINGS[124]);
			filterableFields.put(BatchInfoFilterableField.BATCH_STATUS, STRINGS[49]);
			filterableFields.put(BatchInfoFilterableField.JOB_NAME, STRINGS[29]);
			filterableFields.put(BatchInfoFilterableField.CREATOR_USERNAME, STRINGS[55]);
			filterableFields.put(BatchInfoFilterableField.CREATION_DATE, STRINGS[99]);
			filterableFields.put(BatchInfoFilterableField.PRIORITY, STRINGS[48]);
			filterableFields.put(BatchInfoFilterableField.STEP_NAME, STRINGS[123]);
			
			orderByClause = BatchInfoSortableField.getOrderSqlClause(sortableFields, filterableFields);
			
			if (log.isDebugEnabled())
				log.debug(STRINGS[113] + orderByClause);
			
		}
		else {
			// Without a filter, a fixed ORDER BY text is used instead.
			orderByClause = STRINGS[176];
		}
		
		queryString += orderByClause;
		
		//create the SQL query
		SQLQuery query = session.createSQLQuery(queryString);
		
		// These 38 scalars match the fixed part of toBatchInfo. The nine upload-state columns are
		// not selected, so toBatchInfo leaves those fields unset for this list.
		query
			.addScalar(STRINGS[86], Hibernate.LONG)
			.addScalar(STRINGS[35], Hibernate.STRING)
			.addScalar(STRINGS[111], Hibernate.STRING)
			.addScalar(STRINGS[149], Hibernate.LONG)
			.addScalar(STRINGS[89], Hibernate.TIMESTAMP)
			.addScalar(STRINGS[148], Hibernate.STRING)
			.addScalar(STRINGS[132], Hibernate.STRING)
			.addScalar(STRINGS[50], Hibernate.INTEGER)
			.addScalar(STRINGS[95], Hibernate.STRING)
			.addScalar(STRINGS[90], Hibernate.STRING)
			.addScalar(STRINGS[163], Hibernate.STRING)
			.addScalar(STRINGS[23], Hibernate.STRING)
			.addScalar(STRINGS[159], Hibernate.STRING)
			.addScalar(STRINGS[64], Hibernate.LONG)
			.addScalar(STRINGS[52], Hibernate.LONG)
			.addScalar(STRINGS[42], Hibernate.STRING)
			.addScalar(STRINGS[150], Hibernate.STRING)
			.addScalar(STRINGS[121], Hibernate.STRING)
			.addScalar(STRINGS[44], Hibernate.LONG)
			.addScalar(STRINGS[27], Hibernate.LONG)
			.addScalar(STRINGS[34], Hibernate.STRING)
			.addScalar(STRINGS[179], Hibernate.LONG)
			.addScalar(STRINGS[80], Hibernate.STRING)
			.addScalar(STRINGS[46], Hibernate.STRING)
			.addScalar(STRINGS[139], Hibernate.TIMESTAMP)
			.addScalar(STRINGS[103], Hibernate.STRING)
			.addScalar(STRINGS[170], Hibernate.STRING)
			.addScalar(STRINGS[122], Hibernate.STRING)
			.addScalar(STRINGS[100], Hibernate.LONG)
			.addScalar(STRINGS[51], Hibernate.LONG)
			.addScalar(STRINGS[53], Hibernate.LONG)
			.addScalar(STRINGS[152], Hibernate.INTEGER)
			.addScalar(STRINGS[141], Hibernate.STRING)
			.addScalar(STRINGS[76], Hibernate.LONG)
			.addScalar(STRINGS[188], Hibernate.INTEGER)
			.addScalar(STRINGS[154], Hibernate.INTEGER)
			.addScalar(STRINGS[114], Hibernate.INTEGER)
			.addScalar(STRINGS[144], Hibernate.INTEGER)
			;
		
		// Binds the admin and private-batches-of-others permission ids, the PROCESSING state name,
		// two fixed values and the user id, all of which the base query must reference.
		query.setString(STRINGS[98], AdminPermission.INSTANCE.getId())
		.setString(STRINGS[56], Process.StepState.PROCESSING.name())
		.setString(STRINGS[40], PrivateBatchesOfOthersPermission.INSTANCE.getId())
		.setString(STRINGS[186], STRINGS[16])
		.setString(STRINGS[4], STRINGS[38])
		.setLong(STRINGS[125], user.getId());
		
	    // Batches are matched against a set of step names. When processStep equals the value at
	    // 38, the step at 16 is also included, so both steps appear in one list.
	    final Set<String> stepNames = new HashSet<String>();
	    stepNames.add(processStep);
	    
	    if (processStep.equals(STRINGS[38])) {
	    	stepNames.add(STRINGS[16]);
	    }
	    
	    query.setParameterList(STRINGS[33], stepNames);
	    
		final List<String> stepStates = new ArrayList<String>();
		stepStates.add(Process.StepState.READY.name()); //only ready
		stepStates.add(Process.StepState.SUSPENDED.name()); //or suspended batches
		stepStates.add(Process.StepState.ERROR.name()); //or batches that have finished with error
		query.setParameterList(STRINGS[102], stepStates);
			
		//bind SQL query parameters to the WHERE clause if filter data was provided
		if (paramMap != null && !paramMap.isEmpty()) {
			for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
				String paramName = entry.getKey();
				Object paramVal = entry.getValue();
				
				if (log.isDebugEnabled())
					log.debug(String.format(STRINGS[153], paramName, paramVal));
				
				// Arrays become list parameters, Dates become timestamps and Integers become
				// integers. Anything else is bound as its toString, so a Long 5 is sent as the
				// string "5".
				if (paramVal instanceof Object[]) {
				   query.setParameterList(paramName, (Object[])paramVal);
				}
				else if (paramVal instanceof Date) {
					query.setTimestamp(paramName, (Date)paramVal);
				}
				else if (paramVal instanceof Integer) {
					query.setInteger(paramName, (Integer)paramVal);
				}
				else {
					query.setString(paramName, paramVal.toString());
				}
			}
		}
       
        // The first debug line covers only query.list. The second also includes building the
        // BatchInfo objects.
        long ms = System.currentTimeMillis();
		@SuppressWarnings("unchecked")
		List<Object[]> rows = query.list();
		
		log.debug(String.format(STRINGS[156],
				rows.size(), processStep, System.currentTimeMillis() - ms));
		
		List<BatchInfo> batchesList = new ArrayList<BatchInfo>(rows.size());
		    	
    	for (Object[] row : rows) {
    		batchesList.add(toBatchInfo(row));
    	}
    	
		if (log.isDebugEnabled()) {
			log.debug(String.format(STRINGS[138],
					batchesList.size(), 
					user.getId(), 
					user.getUserName(), 
					processStep, 
					System.currentTimeMillis() - ms));
		}
    	
    	return batchesList;
    }
	
	 /**
	  * Lists batches for the batch manager view. The query returns all 47 columns, so toBatchInfo
	  * also fills the upload-state fields, and the current-step permissions are then attached from
	  * a second query.
	  */
	 public static List<BatchInfo> listBatches(org.hibernate.Session session, User user) {
	    
		long ms = System.currentTimeMillis();
		
	    SQLQuery dbQuery = session.createSQLQuery(STRINGS[119])
	    		.addScalar(STRINGS[86], Hibernate.LONG)
	    		.addScalar(STRINGS[35], Hibernate.STRING)
	    		.addScalar(STRINGS[111], Hibernate.STRING)
	    		.addScalar(STRINGS[149], Hibernate.LONG)
	    		.addScalar(STRINGS[89], Hibernate.TIMESTAMP)
	    		.addScalar(STRINGS[148], Hibernate.STRING)
	    		.addScalar(STRINGS[132], Hibernate.STRING)
	    		.addScalar(STRINGS[50], Hibernate.INTEGER)
	    		.addScalar(STRINGS[95], Hibernate.STRING)
	    		.addScalar(STRINGS[90], Hibernate.STRING)
	    		.addScalar(STRINGS[163], Hibernate.STRING)
	    		.addScalar(STRINGS[23], Hibernate.STRING)
	    		.addScalar(STRINGS[159], Hibernate.STRING)
	    		.addScalar(STRINGS[64], Hibernate.LONG)
	    		.addScalar(STRINGS[52], Hibernate.LONG)
	    		.addScalar(STRINGS[42], Hibernate.STRING)
	    		.addScalar(STRINGS[150], Hibernate.STRING)
	    		.addScalar(STRINGS[121], Hibernate.STRING)
	    		.addScalar(STRINGS[44], Hibernate.LONG)
	    		.addScalar(STRINGS[27], Hibernate.LONG)
	    		.addScalar(STRINGS[34], Hibernate.STRING)
	    		.addScalar(STRINGS[179], Hibernate.LONG)
	    		.addScalar(STRINGS[80], Hibernate.STRING)
	    		.addScalar(STRINGS[46], Hibernate.STRING)
	    		.addScalar(STRINGS[139], Hibernate.TIMESTAMP)
	    		.addScalar(STRINGS[103], Hibernate.STRING)
	    		.addScalar(STRINGS[170], Hibernate.STRING)
	    		.addScalar(STRINGS[122], Hibernate.STRING)
	    		.addScalar(STRINGS[100], Hibernate.LONG)
				.addScalar(STRINGS[51], Hibernate.LONG)
				.addScalar(STRINGS[53], Hibernate.LONG)
				.addScalar(STRINGS[152], Hibernate.INTEGER)
				.addScalar(STRINGS[141], Hibernate.STRING)
				.addScalar(STRINGS[76], Hibernate.LONG)
				.addScalar(STRINGS[188], Hibernate.INTEGER)
				.addScalar(STRINGS[154], Hibernate.INTEGER)
				.addScalar(STRINGS[114], Hibernate.INTEGER)
				.addScalar(STRINGS[144], Hibernate.INTEGER)
	    		
	    		.addScalar(STRINGS[6], Hibernate.STRING)
	    		.addScalar(STRINGS[59], Hibernate.TIMESTAMP)
	    		.addScalar(STRINGS[140], Hibernate.STRING)
	    		.addScalar(STRINGS[71], Hibernate.INTEGER)
	    		.addScalar(STRINGS[189], Hibernate.TIMESTAMP)
	    		.addScalar(STRINGS[177], Hibernate.STRING)
	    		.addScalar(STRINGS[129], Hibernate.STRING)
	    		.addScalar(STRINGS[127], Hibernate.STRING)
	    		.addScalar(STRINGS[15], Hibernate.STRING)
	    		;
	    
	    // Binds the user id, the PROCESSING state name and the admin and batch-manager permission
	    // ids, which the query text must reference.
	    dbQuery
	    	.setLong(STRINGS[125], user.getId())
	    	.setString(STRINGS[56], Process.StepState.PROCESSING.name())
	    	.setString(STRINGS[98], AdminPermission.INSTANCE.getId())
	    	.setString(STRINGS[131], BatchManagerPermission.INSTANCE.getId());
	    
	    List<Object[]> rows = dbQuery.list();
	    log.debug(String.format(STRINGS[47], rows.size(), System.currentTimeMillis()-ms));
	    
	    // Keyed by the node id in column 0, which keeps query order and folds duplicate rows. A
	    // repeated id replaces the stored BatchInfo but keeps its first position. The capacity
	    // rows/0.75+1 avoids rehashing, so 30 rows give 41.
	    Map<Long, BatchInfo> batches = new LinkedHashMap<Long, BatchInfo>((int)(rows.size()/0.75)+1);
	    
    	for (Object[] row : rows) {
    		batches.put(
    				((Number)row[0]).longValue(),
    				toBatchInfo(row));
    	}
    	
    	// Copies the distinct batches in their first-seen order.
    	List<BatchInfo> res = new ArrayList<BatchInfo>(batches.values());  
    	
    	// The permission query runs only when there are batches to attach permissions to.
    	if (!rows.isEmpty()) {
    		long permMs = System.currentTimeMillis();
    		SQLQuery permQuery= session.createSQLQuery(STRINGS[58]);
	    	permQuery.addScalar(STRINGS[162], Hibernate.LONG);
	    	permQuery.addScalar(STRINGS[93], Hibernate.STRING);
	    	// It binds no parameters. Each row is a numeric step key and a permission id string.
	    	List permRows = permQuery.list();
	    	
	    	if (!permRows.isEmpty()) {
	    		if (log.isDebugEnabled()) {
	    			log.debug(String.format(STRINGS[17],
	    					permRows.size(), System.currentTimeMillis()-permMs));
	    		}
	    		
	    		// Groups permission ids by their first column, so each key gets one set. Repeated
	    		// rows for the same key and permission add nothing because the values are held in
	    		// a HashSet.
	    		Map<Long, Set<CustomPermission>> permMap = new HashMap<Long, Set<CustomPermission>>();
		    	for (Object permRowObj : permRows) {
		    		Object[] permRow = (Object[]) permRowObj;
		    		long processId = ((Number)permRow[0]).longValue();
		    		String permId = (String)permRow[1];
		    		
		    		Set<CustomPermission> perms = permMap.get(processId);
		    		
		    		if (perms == null) {
		    			perms = new HashSet<CustomPermission>();
		    			permMap.put(processId, perms);
		    		}
		    		
		    		// session.load returns a proxy, so building the set does not read each
		    		// permission row at this point.
		    		perms.add((CustomPermission)session.load(CustomPermission.class, permId));
		    	}
		    	
		    	// Counts batches that received a permission set, for the debug line below.
		    	int affected = 0;
		    	for (BatchInfo batch : res) {
		    		// Batches with no current step have currentStepId 0 from toBatchInfo, so they
		    		// only get permissions if some row uses 0 as its key.
		    		Set<CustomPermission> perms = permMap.get(batch.currentStepId);
		    		
		    		if (perms != null) {
		    			batch.setCurrentStepPermissions(perms);
		    			++affected;
		    		}
		    	}
		    	
		    	if (log.isDebugEnabled()) {
		    		log.debug(String.format(STRINGS[164],
		    				affected, System.currentTimeMillis()-permMs));
		    	}
	    	}
	    	
    	}
    	
	// Elapsed time is measured from the start of the method, so it includes the permission step.
	log.debug(String.format(STRINGS[70], res.size(), user.getId(), user.getUserName(), System.currentTimeMillis()-ms));
    	
    	if (rows.size() != res.size()) {
    		// rows sharing the same batch id were collapsed into one entry
    		log.warn(String.format(STRINGS[116], rows.size(), res.size()));
    	}
    	
    	return res;
	 }

    /**
     * Returns one batch by node id with all 47 columns and its current-step permissions, or null
     * when no row matches.
     */
    public static BatchInfo findBatchInfo(Session session, long batchId)
    {
        String sql = STRINGS[66];
        SQLQuery hql = session.createSQLQuery(sql)
                .addScalar(STRINGS[86], Hibernate.LONG)
                .addScalar(STRINGS[35], Hibernate.STRING)
                .addScalar(STRINGS[111], Hibernate.STRING)
                .addScalar(STRINGS[149], Hibernate.LONG)
                .addScalar(STRINGS[89], Hibernate.TIMESTAMP)
                .addScalar(STRINGS[148], Hibernate.STRING)
                .addScalar(STRINGS[132], Hibernate.STRING)
                .addScalar(STRINGS[50], Hibernate.INTEGER)
                .addScalar(STRINGS[95], Hibernate.STRING)
                .addScalar(STRINGS[90], Hibernate.STRING)
                .addScalar(STRINGS[163], Hibernate.STRING)
                .addScalar(STRINGS[23], Hibernate.STRING)
                .addScalar(STRINGS[159], Hibernate.STRING)
                .addScalar(STRINGS[64], Hibernate.LONG)
                .addScalar(STRINGS[52], Hibernate.LONG)
                .addScalar(STRINGS[42], Hibernate.STRING)
                .addScalar(STRINGS[150], Hibernate.STRING)
                .addScalar(STRINGS[121], Hibernate.STRING)
                .addScalar(STRINGS[44], Hibernate.LONG)
                .addScalar(STRINGS[27], Hibernate.LONG)
                .addScalar(STRINGS[34], Hibernate.STRING)
                .addScalar(STRINGS[179], Hibernate.LONG)
                .addScalar(STRINGS[80], Hibernate.STRING)
                .addScalar(STRINGS[46], Hibernate.STRING)
                .addScalar(STRINGS[139], Hibernate.TIMESTAMP)
                .addScalar(STRINGS[103], Hibernate.STRING)
                .addScalar(STRINGS[170], Hibernate.STRING)
                .addScalar(STRINGS[122], Hibernate.STRING)
                .addScalar(STRINGS[100], Hibernate.LONG)
                .addScalar(STRINGS[51], Hibernate.LONG)
                .addScalar(STRINGS[53], Hibernate.LONG)
                .addScalar(STRINGS[152], Hibernate.INTEGER)
                .addScalar(STRINGS[141], Hibernate.STRING)
                .addScalar(STRINGS[76], Hibernate.LONG)
                .addScalar(STRINGS[188], Hibernate.INTEGER)
                .addScalar(STRINGS[154], Hibernate.INTEGER)
                .addScalar(STRINGS[114], Hibernate.INTEGER)
                .addScalar(STRINGS[144], Hibernate.INTEGER)
                .addScalar(STRINGS[6], Hibernate.STRING)
                .addScalar(STRINGS[59], Hibernate.TIMESTAMP)
                .addScalar(STRINGS[140], Hibernate.STRING)
                .addScalar(STRINGS[71], Hibernate.INTEGER)
                .addScalar(STRINGS[189], Hibernate.TIMESTAMP)
                .addScalar(STRINGS[177], Hibernate.STRING)
                .addScalar(STRINGS[129], Hibernate.STRING)
                .addScalar(STRINGS[127], Hibernate.STRING)
                .addScalar(STRINGS[15], Hibernate.STRING);

        hql.setLong(STRINGS[86], batchId)
                .setString(STRINGS[56], StepState.PROCESSING.name());

        @SuppressWarnings("unchecked")
        List<Object[]> result = (List<Object[]>) hql.list();
        // No row returns null. More than one row is only logged, and the last row is used.
        if (result.isEmpty()) {
            return null;
        } else if (result.size() > 1) {
            log.warn(String.format(STRINGS[91], result.size(), batchId));
        }
        // The last row wins when the query returns several.
        Object[] tuple = result.get(result.size()-1);
        BatchInfo bib = null;
        if (tuple != null) {
            bib = toBatchInfo(tuple);
        }

        if (bib != null) {
            // Reads (batch, step, permission) rows for this batch. Only those whose step equals
            // the batch's current step are attached.
            SQLQuery userPermsQuery = session.createSQLQuery(STRINGS[136]);
            userPermsQuery.addScalar(STRINGS[86], Hibernate.LONG)
                    .addScalar(STRINGS[162], Hibernate.LONG)
                    .addScalar(STRINGS[93], Hibernate.STRING);
            userPermsQuery.setLong(STRINGS[86], batchId);


            List<Object[]> userPerms = userPermsQuery.list();
            for (Object[] perm : userPerms) {
                long stepId = ((Number) perm[1]).longValue();
                String permId = (String) perm[2];
                // Rows for steps other than the current one are ignored.
                if (bib.currentStepId == stepId) {
                    CustomPermission newPerm = (CustomPermission) session.load(CustomPermission.class, permId);
                    bib.addCurrentStepPermission(newPerm);
                }
            }
        }

        return bib;
    }

    /**
     * Builds a BatchInfo from one row read strictly by position. The first 38 columns are always
     * read, and nine upload-state columns follow only when the row is longer, which is how the 38-
     * and 47-column queries share this method.
     */
    private static BatchInfo toBatchInfo(Object[] tuple) {
        int i = 0;
        BatchInfo bib = new BatchInfo();
        bib.setId(((Number) tuple[i++]).longValue());
        bib.setUuid(NullSafeString.readDbString((String) tuple[i++]));
        bib.setNodeType(NullSafeString.readDbString((String) tuple[i++]));
        bib.setBatchId(((Number) tuple[i++]).longValue());
        // The creation timestamp column must be non-null, since it is converted without a check.
        bib.setCreated(new Date(((Timestamp)tuple[i++]).getTime()));
        bib.setBatchName(NullSafeString.readDbString((String) tuple[i++]));
        bib.setJobName(NullSafeString.readDbString((String) tuple[i++]));
        Number priority = (Number) tuple[i++];
        bib.setPriority((priority != null) ? priority.intValue() : 0);
        bib.setDescription(NullSafeString.readDbString((String) tuple[i++]));

        // Step name and display name are adjacent columns. An empty or null display name falls
        // back to the step name, so a step with only a name shows that name.
        String currentStepName = NullSafeString.readDbString((String) tuple[i++]);
        String currentStepDisplayName = NullSafeString.readDbString((String) tuple[i++]);
        bib.setCurrentStepName(currentStepName);
        bib.setCurrentStepDisplayName((currentStepDisplayName == null) || currentStepDisplayName.isEmpty() ? currentStepName : currentStepDisplayName);

        bib.setActivity(NullSafeString.readDbString((String) tuple[i++]));
        String stepStateStr = (String) tuple[i++];
        // The state string must be a StepState constant name. valueOf throws
        // IllegalArgumentException on any other text, and null leaves the state unset.
        bib.setStepState((stepStateStr != null) ? StepState.valueOf(stepStateStr) : null);

        bib.setOrigBatchId(((Number) tuple[i++]).longValue());
        bib.setCopiedFromBatchId(((Number) tuple[i++]).longValue());
        bib.setStatus(NullSafeString.readDbString((String) tuple[i++]));
        // The private flag keeps only the first character of its column. newBatch is true only for
        // an exact "Y".
        bib.setPrivat(((String) tuple[i++]).charAt(0));
        bib.setNewBatch(((String) tuple[i++]).equals("Y"));

        bib.setJobId(((Number) tuple[i++]).longValue());
        bib.setJobInstanceId(((Number) tuple[i++]).longValue());

        bib.setCreateUsergroup(NullSafeString.readDbString((String) tuple[i++]));
        bib.setCreateUserId(((Number) tuple[i++]).longValue());
        bib.setCreateUserUsername(NullSafeString.readDbString((String) tuple[i++]));
        bib.setCreateUserName(NullSafeString.readDbString((String) tuple[i++]));
        Timestamp ts = (Timestamp) tuple[i++];
        bib.setLockedOn((ts == null) ? null : new Date(ts.getTime()));
        bib.setLockedUserGroup(NullSafeString.readDbString((String) tuple[i++]));
        bib.setLockUserUsername(NullSafeString.readDbString((String) tuple[i++]));
        bib.setLockUserName(NullSafeString.readDbString((String) tuple[i++]));

        bib.setWorkflowId(((Number) tuple[i++]).longValue());
        // A missing step id becomes 0, the value listBatches uses when matching permissions to
        // batches.
        Number stepId = (Number) tuple[i++];
        bib.setCurrentStepId((stepId != null) ? stepId.longValue() : 0L);
        bib.setProcessId(((Number) tuple[i++]).longValue());
        bib.setProcessVersion(((Number) tuple[i++]).intValue());
        bib.setStepErrorSummary(NullSafeString.readDbString((String) tuple[i++]));

        Number paretNodeId = (Number) tuple[i++];
        bib.setParentNodeId((paretNodeId != null) ? paretNodeId.longValue() : 0L);
        bib.setNumFolders(((Number) tuple[i++]).intValue());
        bib.setNumDocs(((Number) tuple[i++]).intValue());
        bib.setNumPages(((Number) tuple[i++]).intValue());
        Number order = ((Number) tuple[i++]);
        bib.setOrder((order == null) ? 0 : order.intValue());

        // For the 47-column queries, i is 38 here. Each optional column is read in the order its
        // scalar was added.
        if (i < tuple.length) { // the trailing upload-state columns are optional
            String suspendedDbValue = (String) tuple[i++];
            bib.suspended = (suspendedDbValue == null) ? null : suspendedDbValue.equals("Y");
            Timestamp submitTs = (Timestamp) tuple[i++];
            bib.submittedOn = (submitTs == null) ? null : new Date(submitTs.getTime());
            bib.submittedAtName = (String) tuple[i++];
            Number attempts = (Number) tuple[i++];
            bib.attempts = (attempts == null) ? 0 : attempts.intValue();
            Timestamp lastAttempt = (Timestamp) tuple[i++];
            bib.lastAttempt = (lastAttempt == null) ? null : new Date(lastAttempt.getTime());
            String uploadedDbValue = (String) tuple[i++];
            bib.uploaded = (uploadedDbValue == null) ? null : uploadedDbValue.equals("Y");
            String failedDbValue = (String) tuple[i++];
            bib.permanentFailure = (failedDbValue == null) ? null : failedDbValue.equals("Y");
            String uploadingDbValue = (String) tuple[i++];
            bib.uploading = (uploadingDbValue == null) ? null : uploadingDbValue.equals("Y");
            bib.lastError = (String) tuple[i++];
        }
        return bib;
    }

    // Throws a SecurityException unless the user may access the given batch.
    static void checkBatchAccess(Session session, User user, final long batchId) {
        // Mode 3 binds this batch id into the query. Access is granted only when that same id is
        // among the returned ids, and otherwise this throws.
        Collection<Long> accessibleBatchIds = queryJobIds(user, session, 3, batchId, false, false);
        if (!accessibleBatchIds.contains(batchId)) {
            throw new SecurityException(STRINGS[120]);
        }
    }

    /**
     * Allows deletion when the user manages batches for the batch's job instance. Otherwise, users
     * who may delete their own batches, or any user for a new batch, pass when the stored creator
     * matches them or no owner row exists. Every other path ends in SecurityException.
     */
    static void checkCanDeleteBatch(Session session, User user, BatchInfo bi) throws ScanServerException {
        // Batch-manager access for the job instance skips the ownership lookup entirely.
        if (user.hasAccessToBatchManagerForJob(bi.jobInstanceId)) { return; }
        final long nodeId = bi.getId();
        final String uuid = bi.getUuid();
        final long batchId = bi.getBatchId();
        // The ownership lookup is only tried when own-batch deletion is permitted or the batch is
        // marked new.
        if (user.canDeleteOwnBatches() || bi.newBatch) {
            try {
                SQLQuery stmt = session.createSQLQuery(STRINGS[178]);
                stmt.addScalar(STRINGS[28], Hibernate.LONG).addScalar(STRINGS[121], Hibernate.STRING)
                        .setLong(STRINGS[149], batchId);
                Object[] tuple = (Object[])stmt.uniqueResult();
                // No owner row for this batch id ends the check without an exception.
                if (tuple == null) { return; }
                Number userId = (Number) tuple[0];
                boolean owner = ((String) tuple[1]).equals("Y");
                // The stored Y/N flag must agree with the batch's newBatch value. A mismatch
                // raises ScanServerException, which is rethrown as is.
                if (owner != bi.newBatch) {
                    throw new ScanServerException(String.format(STRINGS[45], bi.newBatch, owner), false);
                }
                // The creator id in the row must equal the caller's id, or the method falls
                // through to the SecurityException.
                if (user.getId() == userId.longValue()) {
                    return;
                }
            } catch (ScanServerException ssEx) {
                throw ssEx;
            } catch (Exception ex) {
                log.error(String.format(STRINGS[173], nodeId, uuid, bi.newBatch), ex);
            }
        }
        // The message carries user, node, uuid, batch and job instance ids to identify the refused
        // request.
        throw new SecurityException(
                String.format(STRINGS[104],
                        user.getId(), nodeId, uuid, batchId, bi.jobInstanceId)
        );
    }

    /**
     * Rejects a zero process id or a null task before asking the user whether it may access the
     * step.
     */
    public static void checkStepAccess(Session session, User user, long processId, StepImpl task) {
        if (processId == 0L) { throw new SecurityException(STRINGS[79]); }
        if (task == null) { throw new SecurityException(STRINGS[175]); }
        if (!user.hasAccessToStep(task, processId)) {
            throw new SecurityException(String.format(STRINGS[0], task.getName()));
        }
    }


    /**
     * Runs the visibility query for one batch with the same permission and flag bindings as
     * listBatches. The batch is visible only if at least one row comes back.
     */
    public static void checkBatchVisible(Session session, User user, long batchId) {
        if (batchId == 0L) { throw new SecurityException(STRINGS[126]); }
        SQLQuery sqlQuery = session.createSQLQuery(STRINGS[78])
                .addScalar(STRINGS[53], Hibernate.LONG);
        sqlQuery.setString(STRINGS[98], AdminPermission.INSTANCE.getId())
               .setString(STRINGS[40], PrivateBatchesOfOthersPermission.INSTANCE.getId())
               .setString(STRINGS[186], STRINGS[16])
               .setString(STRINGS[4], STRINGS[38])
               .setLong(STRINGS[125], user.getId())
               .setLong(STRINGS[86], batchId);
        // Only emptiness matters, and the returned values are not read.
        List<Number> jobIdRows = sqlQuery.list();
        if (jobIdRows.isEmpty()) {
            throw new SecurityException(STRINGS[19] + batchId);
        }
    }

    /**
     * Returns the batch id found for a node id, or -1 when the query gives no row. Hibernate's
     * uniqueResult throws if more than one row matches.
     */
    static long findBatchIdByNodeId(long nodeId, Session session) {
        SQLQuery queryBID = session.createSQLQuery(STRINGS[112]);
        queryBID.setLong(STRINGS[44], nodeId);
        Number bId = (Number) queryBID.uniqueResult();
        return (bId == null) ? -1L : bId.longValue();
    }

    /**
     * Uses the thread-bound session and rejects a missing one, like listDomainEntries.
     */
    public static long findBatchIdInThread(long nodeId) {
        Session session = HibernateUtil.getThreadSession();
        if (session == null) { throw new RuntimeException(STRINGS[54]); }
        return findBatchIdByNodeId(nodeId, session);
    }

    /**
     * HQL variant of the same lookup. It has the same -1 result for no row and binds the node id
     * under a different parameter name.
     */
    static long findBatchIdByQuery(long nodeId, Session session) {
         Query queryBID = session.createQuery(STRINGS[151]);
         queryBID.setLong(STRINGS[105], nodeId);
         Number bId = (Number) queryBID.uniqueResult();
         return (bId == null) ? -1L : bId.longValue();
    }

    /** The instance id of the job of that id, which its job permissions name; 0 when there is no such job. */
    public static long findBatchById(long jobId, Session session) {
        // session.get returns null for an absent row rather than a proxy, which is what allows the
        // 0 result.
        Job job = (Job) session.get(Job.class, jobId);
        return job == null ? 0L : job.getInstanceId();
    }

    /**
     * Builds and saves one StatsBatch for the node's batch. The caller's transaction commits it.
     */
    public static void saveStatsBatch(Session session, User user, String sessionId, WNode currentNode,
                                      String queue, String mode, String actionName, Date startedAt) {
        Batch batch = currentNode.getBatch();
        // When the server flag is off, the batch's audit info is cleared before updateStats reads
        // the batch, so the saved stats never include it.
        if (!isServerFlagEnabled()) {
            batch.clearAuditInfo();
        }
        StatsBatch statsBatch  = new StatsBatch();
        statsBatch.setReason(actionName);
        statsBatch.updateStats( batch, currentNode, startedAt);
        // A null user is recorded as user id 0.
        statsBatch.setUserId((user != null) ? user.getId() : 0L);
        statsBatch.setSessionId(sessionId);
        statsBatch.setMode(mode);
        // A LOCKED mode is stored as READY, so statistics never record the locked mode.
        if (BatchEnums.Mode.LOCKED.name().equals(statsBatch.getMode())) {
            statsBatch.setMode(BatchEnums.Mode.READY.name());
        }
        statsBatch.setQueue(queue);
        session.save(statsBatch);
    }

    /**
     * Looks up an id by name and a Y/N flag, returning -1 when there is no row.
     */
    static long findIdByNameAndFlag(Session session, String name, boolean user) {
        SQLQuery nodeIdQuery = session.createSQLQuery(STRINGS[30]);
        // The boolean is sent as a single character, 'Y' for true and 'N' for false, to match the
        // column's encoding.
        nodeIdQuery.setString(STRINGS[65], name)
                .setCharacter(STRINGS[121], (user) ? 'Y' : 'N');
        Number id = (Number) nodeIdQuery.uniqueResult();
        return (id != null) ? id.longValue() : -1;
    }

    /**
     * Loads the named repository and converts it to a DTO inside an execHbAction callback. A
     * missing repository returns null from the callback and becomes a RuntimeException naming rep.
     */
    public static DataSourceDef getDataSourceDef(final String rep) {
        DataSourceDef ds = HibernateUtil.execHbAction(new HibernateUtil.HibernateLoader<DataSourceDef>() {
            @Override
            public DataSourceDef loadWithSession(Session session) {
                DataSourceDef refreshDS = HbHelpers.getRepository(rep, session);
                if (refreshDS != null) {
                    HbHelpers.load(refreshDS);
                    return HbHelpers.toDTO(refreshDS);
                }
                return null;
            }
        }, false);
        // Callers never receive null from this method.
        if (ds == null) {
            throw new RuntimeException(String.format(STRINGS[73], rep));
        }
        return ds;
    }

    /**
     * Same flow as getDataSourceDef, keyed by id. The id appears in the exception message.
     */
    public static DataSourceDef getDataSourceDefById(long dsId) {
        DataSourceDef ds = HibernateUtil.execHbAction(new HibernateUtil.HibernateLoader<DataSourceDef>() {
            @Override
            public DataSourceDef loadWithSession(Session session) {
                DataSourceDef refreshDS = HbHelpers.getRepositoryById(dsId, session);
                if (refreshDS != null) {
                    HbHelpers.load(refreshDS);
                    return HbHelpers.toDTO(refreshDS);
                }
                return null;
            }
        }, false);
        if (ds == null) {
            throw new RuntimeException(String.format(STRINGS[11], dsId));
        }
        return ds;
    }

    /**
     * Loads a batch and its job, converts both to DTOs in one call with the batch loading filter,
     * and attaches the batch DTO to the job DTO before returning it. auditLog times each step when
     * debug is on.
     */
    public static Batch loadBatchWithJob(Session session, long batchId) {
        long start = 0L;
        // start is only set when debug is on, and the elapsed time is only computed under the same
        // check, so the value is consistent.
        if (auditLog.isDebugEnabled()) {
            start = System.currentTimeMillis();
            auditLog.debug(String.format(STRINGS[143], batchId));
        }
        Batch batch = (Batch) session.load(Batch.class, batchId);
        if (batch == null) throw new RuntimeException(String.format(STRINGS[130], batchId));
        if (auditLog.isDebugEnabled()) {
            long elapsed = System.currentTimeMillis() - start;
            auditLog.debug(String.format(STRINGS[9], elapsed));
        }

        if (auditLog.isDebugEnabled()) {
            start = System.currentTimeMillis();
            auditLog.debug(String.format(STRINGS[22], batch.getJobId()));
        }
        // The job is loaded by entity name using the batch's job id, which requires reading the
        // batch.
        Job job = (Job) session.load(STRINGS[87], batch.getJobId());
        if (job == null) {
            throw new RuntimeException(String.format(STRINGS[24], batch.getJobId()));
        }

        if (auditLog.isDebugEnabled()) {
            long elapsed = System.currentTimeMillis() - start;
            auditLog.debug(String.format(STRINGS[167], elapsed));
        }
        // Both entities are converted together so the DTOs come from a single toDTO call with one
        // filter.
        Set<Object> thumbSet = new HashSet<>();
        thumbSet.add(batch);
        thumbSet.add(job);

        if (auditLog.isDebugEnabled()) {
            start = System.currentTimeMillis();
            auditLog.debug(STRINGS[169]);
        }

        Set<Object> dtoSet = HbHelpers.toDTO(thumbSet, HbHelpers.batchLoadingFilter);

        if (auditLog.isDebugEnabled()) {
            long elapsed = System.currentTimeMillis() - start;
            auditLog.debug(String.format(STRINGS[171], elapsed));
        }

        // the DTO set holds exactly the batch and its job, in no fixed order
        Iterator<Object> iter = dtoSet.iterator();
        Object one = iter.next();
        Object two = iter.next();

        Job entJob = (one instanceof Job) ? (Job) one : (Job) two;
        // Example: if the iterator yields the batch first, one is the Batch and two is the Job, so
        // entJob=two and entBatch=one. The reverse order swaps them.
        Batch entBatch = (two instanceof Job) ? (Batch) one : (Batch) two;

        // Links the batch DTO into the job DTO so the returned batch comes with its job.
        entJob.add(entBatch);

        return entBatch;
    }

    /**
     * Returns false when the property is absent, when the lookup throws (which is logged), or when
     * the text is anything but "true" in any letter case.
     */
    private static boolean isServerFlagEnabled()  {
        boolean enabled = false;
        try {
            String enabledProperty = ServerProperties.getServerPropertyValue(STRINGS[37]);
            if (enabledProperty != null) {
                // Boolean.parseBoolean gives true only for "true", ignoring case, so "yes" or "1"
                // mean false.
                enabled = Boolean.parseBoolean(enabledProperty);
            }
        } catch (Exception ex) {
            log.error(STRINGS[172], ex);
        }
        return enabled;
    }

    /**
     * Maps rows to UserSession entities for the process's node, with the PROCESSING state name
     * bound.
     */
    public static List<UserSession> findUserSessions(Session session, ProcessImpl process)   {
        SQLQuery sessionsQuery = session.createSQLQuery(STRINGS[174]);
        sessionsQuery.addEntity(UserSession.class)
                     .setString(STRINGS[39], StepState.PROCESSING.name())
                     .setLong(STRINGS[86], process.getNodeId());
        @SuppressWarnings("unchecked")
        List<UserSession> userSessions = sessionsQuery.list();
        return userSessions;
    }

    /**
     * Reads one text value with its own session and transaction. Any failure is logged and returns
     * an empty string, and a null value also becomes an empty string.
     */
    public static String getServerText() {
        Session session = null;
        Transaction t = null;
        try {
            // A fresh session, not the thread session, so the finally block can close it without
            // affecting callers.
            session = HibernateUtil.getSession();
            t = session.beginTransaction();
            SQLQuery hql = session.createSQLQuery(STRINGS[107]);
            hql.addScalar(STRINGS[185], Hibernate.TEXT)
                    .setString(STRINGS[74], STRINGS[31]);
            // The column is read as TEXT so long values come back as a String.
            String loginText = StringUtils.nullToEmpty((String) hql.uniqueResult());
            if (log.isTraceEnabled()) {
                log.trace(STRINGS[83] + loginText);
            }
            return loginText;
        } catch (Exception ex) {
            log.error(STRINGS[68], ex);
            return "";
        } finally {
            // The transaction is always rolled back, since nothing here is meant to be written,
            // and then the session is closed.
            SafeMethods.rollback(t);
            SafeMethods.close(session);
        }
    }

    /**
     * Copies the sample's stored blocks into a temporary file, passes it to
     * DispatcherDelegate.trainRegistration, and returns the training data. Its own transaction is
     * rolled back either way.
     */
    public static RegistrationTrainData trainRegistrationFromSample(SamplePage regSamplePage) throws IOException, InterruptedException {
        Session session = null;
        Transaction t = null;
        try {
            session = HibernateUtil.getSession();
            t = session.beginTransaction();

            String sampleFileName = regSamplePage.getSampleFileName();
            File blocksFile = null;
            log.debug(STRINGS[61], sampleFileName);

            // A new temporary file per call. The inner finally deletes it whether training
            // succeeds or fails.
            blocksFile = File.createTempFile(STRINGS[110], null);
            RegistrationTrainData trainData;
            try {
                writeSampleToFile(session, sampleFileName, blocksFile);
                trainData = DispatcherDelegate.trainRegistration(blocksFile, null);
            } finally {
                if (blocksFile != null) {
                    blocksFile.delete();
                }
            }
            // Rolled back on success as well, since training writes nothing that should persist.
            t.rollback();
            return trainData;
        }
        catch (Exception ex) {
            // Failures are logged and rolled back, then rethrown. Rethrowing the caught Exception
            // compiles because the try body only throws the declared IOException,
            // InterruptedException and unchecked exceptions.
            log.error(STRINGS[13], ex);
            SafeMethods.rollback(t);
            throw ex;
        } finally {
            SafeMethods.close(session);
        }
    }

    /**
     * Streams the first column of the matching sample row into blocksFile over the session's JDBC
     * connection. When no row matches, nothing is written and a file fresh from createTempFile
     * stays empty.
     */
    public static void writeSampleToFile(Session session, String sampleUUID, File blocksFile) {
        final File blocksDocument = blocksFile;
        // doWork lends the session's own connection, so the read runs inside the caller's
        // transaction.
        session.doWork(new Work() {

            @Override
            public void execute(Connection connection) throws SQLException {
                // The one positional parameter is the sample key passed as sampleUUID.
                PreparedStatement ps = connection
                        .prepareStatement("select BLOCKS, FILE_NM from BPM_REGISTRATION_SAMPLES where IDENT = ?");
                try {
                ps.setString(1, sampleUUID);
                ResultSet rs = ps.executeQuery();
                // Only the first row is copied.
                if (rs.next()) {
                    InputStream blocksStream = rs.getBinaryStream(1);
                    InputStream origins = blocksStream;
                    try {
                        try {
                            FileUtils.copyInputStreamToFile(origins, blocksDocument);
                        } finally {
                            rs.close();
                        }
                    } catch (IOException ioex) {
                        // Work.execute may only throw SQLException, so copy failures are wrapped
                        // in one.
                        throw new SQLException(ioex);
                    }
                }
                rs.close();
                } finally {
                    ps.close();
                }
            }
        });

    }

    /**
     * Runs StoreWork on the session's connection, so the write joins the caller's transaction.
     */
    public static void storeBatchStream(Session session, long batchId, InputStream stream, String ext, String userMask, boolean download)
            throws SQLException {
        Work work = new StoreWork(batchId, stream, ext, userMask, download);
        session.doWork(work);
    }

    /**
     * Looks up the project by primary key with the job id and returns its DTO form.
     */
    public static ClassificationProject getClassificationProject(Session session, long jobId) {
        ClassificationProject proj = (ClassificationProject)session.get(ClassificationProject.class, jobId);
        return HbHelpers.toDTO(proj);
    }

    /**
     * Binds the oid to one named HQL parameter. uniqueResult gives null when there is no row and
     * throws when there are several.
     */
    public static ClassificationProjectTrainingData getClassificationTrainingData(Session session, long oid) {
        Query query = session.createQuery(STRINGS[82]);
        query.setLong(STRINGS[26], oid);
        ClassificationProjectTrainingData data = (ClassificationProjectTrainingData) query.uniqueResult();
        return data;
    }

    // a single-character string has its character xored with 0x29
    private static char[] toXoredChars(final String x) {
        // Returns the array from toCharArray, so the caller owns it and decryptString may change
        // it in place.
        char[] chars = x.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x29;
        }
        // Strings of two or more characters come back unchanged.
        return chars;
    }

    // xors every character with the seed and a 7-step key cycle
    private static String decryptString(int seed, char[] data) {
        // Overwrites data in place and builds the string from it, so the array passed in is
        // changed.
        int mask = 0;
        for(int i = 0; i < data.length; i++) {
            final char c = data[i];
            // The mask repeats every seven positions. Example: with seed 0x10, index 8 uses mask
            // 0x1f (8 % 7 = 1), so its character is xored with 0x0f.
            switch(i % 7) {
                case 0: mask = 0xd9; break;
                case 1: mask = 0x1f; break;
                case 2: mask = 0xc1; break;
                case 3: mask = 0x83; break;
                case 4: mask = 0xeb; break;
                case 5: mask = 0x14; break;
                case 6: default: mask = 0x29; break;
            }
            // seed ^ mask is at most eight bits for seeds under 256, so only the low byte of each
            // char changes.
            data[i] = (char) (c ^ (seed ^ mask));
        }
        // intern makes equal results share one String instance.
        return new String(data).intern();
    }
}
