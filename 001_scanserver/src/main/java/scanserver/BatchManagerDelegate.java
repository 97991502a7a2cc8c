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

/**
 * Static helpers that read jobs, domain lists and batch listings through Hibernate sessions. Every
 * query text, parameter name, column alias and log message is taken from STRINGS by index, so the
 * indexes used together must stay consistent.
 */
public class BatchManagerDelegate {

	private static final Logger log;
	
	private static final Logger auditLog;

	// text table holding query texts, parameter names and log messages
	private static final String[] STRINGS;

public static Job loadJob(long id) {
		Session session = HibernateUtil.getThreadSession();

		return loadJob(session, id);
	}
	

	public static Job loadJob(Session session, long jobId) {

		log.debug(String.format(STRINGS[181],  jobId));
		// session.load can hand back an uninitialised proxy. The debug line reads its fields and
		// String.format runs even when debug is off, so an unknown id fails here rather than
		// later.
		Job job = (Job)session.load(STRINGS[87], jobId);
		log.debug(String.format(STRINGS[96], jobId, job.getId(), job.getInstanceId(), job.getName()));
		
		return job;
	}

	/**
	 * Loads the jobs one at a time, in the order their ids are returned.
	 */
	public static List<Job> loadJobs(Session session, User user, int param) {
		List<Long> jobIds = queryJobIds(user, session, param, -1, false, false);
		if (log.isDebugEnabled()) {
			log.debug(String.format(STRINGS[117], jobIds.size(), StringUtils.listToString(",", jobIds)));
		}
		
		List<Job> jobs = new ArrayList<Job>(jobIds.size());
		for (Long jobId : jobIds) {
			jobs.add(loadJob(session, jobId.longValue()));
		}
		
		return jobs;
	}
	
	/**
	 * Returns the ids of jobs visible to the user. param selects the query shape: 0 is the
	 * administrator listing and requires job or user administrator rights, 1 and 3 add extra
	 * conditions, and 3 also restricts to BatchId. isPublished and is_created append further
	 * conditions.
	 */
	public static List<Long> queryJobIds(User user, org.hibernate.Session session, int param, long BatchId, boolean isPublished, boolean is_created ){
    	
    	if(param == 0 && !user.isJobAdministrator() && !user.isUserAdministrator())
    		throw new RuntimeException(STRINGS[8]);
    	   	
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
     	
    	Query query = session.createSQLQuery(queryStr).addScalar(STRINGS[1],Hibernate.LONG)
    																  .setString(STRINGS[98], AdminPermission.INSTANCE.getId())
    																  .setString(STRINGS[57], AdminJobsPermission.INSTANCE.getId())
    																  .setString(STRINGS[128], CreateBatchPermission.INSTANCE.getId())
        															  .setString(STRINGS[183],STRINGS[21])			
        															  .setLong(STRINGS[137], 0)
        															  .setString(STRINGS[186], STRINGS[16]);
    	if(param == 3)
    		query.setLong(STRINGS[44], BatchId);
    	
    	if(user != null)
    		query.setLong(STRINGS[125], user.getId());
    	
    	long ms = System.currentTimeMillis();
    	@SuppressWarnings("unchecked")
		List<Number> ids = query.list();
    	
    	// Only param values 0, 1 and 3 produce a debug line.
    	if(log.isDebugEnabled()){
    		if(param == 0 || param == 1){
    			log.debug(String.format(STRINGS[20], ids.size(), param == 0 ? STRINGS[12] : STRINGS[2], user.getUserName(), System.currentTimeMillis()-ms));
    		}else if(param == 3){
    			log.debug(String.format(STRINGS[18], ids.size(), user.getUserName(), BatchId, System.currentTimeMillis()-ms));    			
    		}
    	}
    	
    	// Each value is converted to Long, whatever Number subtype the driver returned.
    	List<Long> longids = new ArrayList<Long>(ids.size());
    	for (Number lng : ids) {
        	longids.add(new Long(lng.longValue()));
		}
    	
    	return longids;

    }
	public static long countJobs(JdbcTemplate template, long liUserId) {

		return template.queryForLong(STRINGS[60], new Object[]{ liUserId });
	}
	
	public static List listDomainEntries(PersistentDomain domain, Long... ids) {
		return listDomainEntries(domain, HibernateUtil.getThreadSession(), ids);
	}

	/**
	 * Returns all entries of the domain, or only the given ids for the scan profile and data
	 * source domains. Passing ids for any other domain throws. A domain without a case here
	 * returns null.
	 */
	public static List listDomainEntries(PersistentDomain domain, Session session, Long... ids) {
		if (session == null) 
            throw new RuntimeException(STRINGS[54]);
        
        //only these domains currently support parameter of ids      
        if (ids.length > 0 && domain != PersistentDomain.scanprofiles && domain != PersistentDomain.datasources) 
            throw new RuntimeException(STRINGS[32]);

		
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
				
			case scanprofiles:
				queryString = STRINGS[115];
				
				if (ids.length > 0) {
					queryString += STRINGS[134];
				}		
				
				query = session.createQuery(queryString);
				
				if (ids.length > 0) {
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
	 * Returns id to count for data sources or scan profiles only. A null or empty ids list counts
	 * all entries. Each row must be [id, count], and a repeated id keeps the last count.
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
		
		if (ids != null && !ids.isEmpty()) {
			queryString += STRINGS[134];
		}	
		Query query = session .createQuery(queryString);
		if (ids != null && !ids.isEmpty()) {
			query.setParameterList(STRINGS[133], ids);
		}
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
	 * This is the published-only variant with param 1.
	 */
	public static List<Long> queryJobIds(User user, Session session) {
		return queryJobIds(user, session, 1, -1, true, false);
	}
	
	public static List<JobInfo> listJobInfos(User user, org.hibernate.Session session, int param, boolean  published, boolean is_created) {
		List<Long> jobIds = queryJobIds(user, session, param, -1, published, is_created);
    	// Returning early avoids binding an empty list to an IN clause, which most databases
    	// reject as invalid SQL.
    	if(jobIds.isEmpty())
    		return new ArrayList<JobInfo>();
    	
    	return session.createQuery(STRINGS[92])
		      .setParameterList(STRINGS[94], jobIds)
		      .list();
		
    }
    
    /**
     * The result is keyed by Job entities, so lookups depend on Job's equals and hashCode. A null
     * batch count becomes 0.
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
	      	res.put(job, batchCount != null ? batchCount.intValue() : new Integer(0));
	      }
	      
	      return res;
	}

	/**
	 * Both query texts must yield the same column aliases and accept the same named parameters
	 * bound below.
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
		
		List<JobInfo> infos = new ArrayList<JobInfo>(rows.size());
		for (Object rowObj : rows) {
			Object[] row = (Object[]) rowObj;
			// col advances once per column, so these reads must follow the addScalar order above.
			int col = 0;
			JobInfo info = new JobInfo();
			EntityPropertySetters.setId(info, ((Number) row[col++]).longValue());
			EntityPropertySetters.setUuid(info, NullSafeString.readDbString((String) row[col++]));
			info.setName(NullSafeString.readDbString((String) row[col++]));
			info.setDescription(NullSafeString.readDbString((String) row[col++]));
			info.setInstanceId(((Number) row[col++]).longValue());
			// Only "Y" maps to true, and these flag columns must be non-null.
			info.setPublished(((String) row[col++]).equals("Y"));
			info.setDeleted(((String) row[col++]).equals("Y"));
			Timestamp lastPublished = (Timestamp) row[col++];
			info.setLastPublished(lastPublished != null ? new Date(lastPublished.getTime()) : null);
			Timestamp lastModified = (Timestamp) row[col++];
			info.setLastModified(lastModified != null ? new Date(lastModified.getTime()) : null);
			Number releaseInstanceId = (Number) row[col++];
			// A null release instance id becomes 0, and a null batch count becomes 0.
			info.setReleaseInstanceId(releaseInstanceId != null ? releaseInstanceId.longValue() : 0L);
			Number batchCount = (Number) row[col++];
			info.setBatchCount(batchCount != null ? batchCount.intValue() : 0);
			infos.add(info);
		}
		
		return infos;
	}
	
	/**
	 * Lists the batches that a given process step can work on for this user, optionally narrowed
	 * and sorted by the filter. A null step name is rejected up front.
	 */
	public static List<BatchInfo> listBatches(Session session, User user, String processStep, BatchInfoFilter filter) {
		
		if (processStep == null) throw new NullPointerException(STRINGS[14]);
		
		String whereClause = "";
		Map<String, Object> paramMap = null;
		
		//geterate actual WHERE clause for filters if provided
		if (filter != null) {
			
			//supported filterable fields
			Map<BatchInfoFilterableField, String> filterableFields = new HashMap<BatchInfoFilterableField, String>();
			// The filter writes SQL against these column expressions and fills paramMap with the
			// named values it refers to. This mapping must match the one used for ORDER BY below.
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
		
		if (!whereClause.isEmpty() && log.isDebugEnabled()) {
			log.debug(STRINGS[155] + whereClause);
		}
		
		String queryString = STRINGS[41];		
		if (!whereClause.isEmpty()) {
			queryString += STRINGS[81] + whereClause;
		}
		
		//generata ORDER BY clause for sorting if provided
		String orderByClause;
		
		if (filter != null) {
			List<BatchInfoSortableField> sortableFields = new ArrayList<BatchInfoSortableField>();
			sortableFields.addAll(filter.getSortFields());
			// User-chosen sort fields come first. Priority descending, then creation date
			// ascending, act as tie-breakers after them.
			sortableFields.add(BatchInfoSortableField.PRIORITY_DESC);
			sortableFields.add(BatchInfoSortableField.CREATION_DATE_ASC);
			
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
			// Without a filter a fixed ordering is used and no filter parameters are bound.
			orderByClause = STRINGS[176];
		}
		
		queryString += orderByClause;
		
		//create the SQL query
		SQLQuery query = session.createSQLQuery(queryString);
		
		// The order of these scalars fixes the position of each value in the row arrays passed to
		// toBatchInfo. The other listBatches overload declares the same first columns in the same
		// order, so one converter serves both queries.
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
		
		query.setString(STRINGS[98], AdminPermission.INSTANCE.getId())
		.setString(STRINGS[56], Process.StepState.PROCESSING.name())
		.setString(STRINGS[40], PrivateBatchesOfOthersPermission.INSTANCE.getId())
		.setString(STRINGS[186], STRINGS[16])
		.setString(STRINGS[4], STRINGS[38])
		.setLong(STRINGS[125], user.getId());
		
	    final Set<String> stepNames = new HashSet<String>();
	    stepNames.add(processStep);
	    
	    // One particular step name also pulls in a second step name, so both sets of batches are
	    // listed together.
	    if (processStep.equals(STRINGS[38])) {
	    	stepNames.add(STRINGS[16]);
	    }
	    
	    query.setParameterList(STRINGS[33], stepNames);
	    
		// Only these step states are listed. A batch that is currently processing is not in this
		// list.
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
				
				// Binding is chosen by the runtime type of each filter value: arrays as an IN
				// list, Date as a timestamp, Integer as an integer. Every other type is bound as
				// its string form.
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
	  * Lists batches for the user together with extra columns and the custom permissions of each
	  * batch's current step. Rows are keyed by batch id, so one entry per batch is returned.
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
	    
	    dbQuery
	    	.setLong(STRINGS[125], user.getId())
	    	.setString(STRINGS[56], Process.StepState.PROCESSING.name())
	    	.setString(STRINGS[98], AdminPermission.INSTANCE.getId())
	    	.setString(STRINGS[131], BatchManagerPermission.INSTANCE.getId());
	    
	    List<Object[]> rows = dbQuery.list();
	    log.debug(String.format(STRINGS[47], rows.size(), System.currentTimeMillis()-ms));
	    
	    // Insertion order keeps the query's row order. A repeated batch id replaces the earlier
	    // entry in place, and the last row wins. The capacity is sized so the default 0.75 load
	    // factor never rehashes; for example, 300 rows give (int)(300/0.75)+1 = 401.
	    Map<Long, BatchInfo> batches = new LinkedHashMap<Long, BatchInfo>((int)(rows.size()/0.75)+1);
	    
    	for (Object[] row : rows) {
    		batches.put(
    				((Number)row[0]).longValue(),
    				toBatchInfo(row));
    	}
    	
    	List<BatchInfo> res = new ArrayList<BatchInfo>(batches.values());  
    	
    	// Without batches the permission lookup is skipped entirely.
    	if (!rows.isEmpty()) {
    		long permMs = System.currentTimeMillis();
    		SQLQuery permQuery= session.createSQLQuery(STRINGS[58]);
	    	permQuery.addScalar(STRINGS[162], Hibernate.LONG);
	    	permQuery.addScalar(STRINGS[93], Hibernate.STRING);
	    	List permRows = permQuery.list();
	    	
	    	if (!permRows.isEmpty()) {
	    		if (log.isDebugEnabled()) {
	    			log.debug(String.format(STRINGS[17],
	    					permRows.size(), System.currentTimeMillis()-permMs));
	    		}
	    		
	    		// Maps a process step id to the custom permissions granted on it. A repeated pair
	    		// adds nothing because the values are sets.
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
		    		
		    		// session.load resolves each permission id through the session.
		    		perms.add((CustomPermission)session.load(CustomPermission.class, permId));
		    	}
		    	
		    	int affected = 0;
		    	for (BatchInfo batch : res) {
		    		// Batches whose current step has no entry keep their permissions untouched.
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
    	
	log.debug(String.format(STRINGS[70], res.size(), user.getId(), user.getUserName(), System.currentTimeMillis()-ms));
    	
    	// A size difference means the query returned more than one row for some batch id.
    	if (rows.size() != res.size()) {
    		// rows sharing the same batch id were collapsed into one entry
    		log.warn(String.format(STRINGS[116], rows.size(), res.size()));
    	}
    	
    	return res;
	 }
}
