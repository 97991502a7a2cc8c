package scanserver.restapi;

import com.miriria.workflow.InvokingActor;
import com.owlike.genson.Genson;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.naming.InitialContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.StaleObjectStateException;

import scanclient.model.Batch;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.auth.User;
import scanclient.model.index.DbAction;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.Field;
import scanclient.model.index.FieldType.FieldDataType;
import scanclient.model.index.IndexClass;
import scanclient.tc.model.InternalToJaxbModelConverter;
import scanclient.tc.model.JaxbToInternalModelConverter;
import scanclient.tc.model.generated.AuthInfo;
import scanclient.tc.model.generated.DbActionRunRequest;
import scanclient.tc.model.generated.DbActionRunResponse;
import scanclient.tc.model.generated.ImageTrust;
import scanclient.tc.model.generated.WFProcess;
import scanclient.tc.model.generated.XMLBatch;
import scanclient.tc.model.generated.XMLDbActionFieldValue;
import scanclient.tc.model.generated.XMLDocument;
import scanclient.tc.model.generated.XMLFieldDataType;
import scanclient.tc.model.generated.XMLFolder;
import scanclient.tc.model.generated.XMLPage;
import scanclient.tc.model.generated.XMLUser;
import scanclient.tc.model.generated.XMLWFStep;
import scanclient.util.DataTypeUtil;
import scanclient.util.MD5Checksum;

import daltetec.licensing.LicenseAttribute;
import daltetec.licensing.NamedLicenseEntry;
import daltetec.model.workflow.LinearStepImpl;
import daltetec.model.workflow.ProcessImpl;
import daltetec.model.workflow.StepImpl;
import daltetec.model.workflow.UserSecurityContext;
import daltetec.util.DbUtils;
import daltetec.util.SafeMethods;

import scanserver.BatchManagerDelegate;
import scanserver.HttpException;
import scanserver.HttpStatusCode;
import scanserver.NamedLicensingDelegate;
import scanserver.UserLogin;
import scanserver.UserLoginException;
import scanserver.WorkflowDelegate;
import scanserver.auth.PasswordProtection;
import scanserver.clientapi.RestCallContext;
import scanserver.licensing.Licensing;
import scanserver.model.NamedLicenseEntrySet;
import scanserver.model.NamedLicenseEntrySet.MaxEntriesLimitReachedException;
import scanserver.model.NamedLicenseEntrySet.NameBannedException;
import scanserver.model.ScanServerException;
import scanserver.util.ConnectionManager;
import scanserver.util.GensonUtil;
import scanserver.util.SrvDbUtils;
import scanserver.util.hibernate.HibernateUtil;
import scanserver.workflow.WorkflowEngineImpl;

/**
 * REST API for mobile clients: login, published jobs, data transactions,
 * image and batch upload and DB actions.
 * <p>
 * After login, every request carries a signed (HS256) JSON web token in the
 * {@link #HEADER_AUTH} header.
 */
public class MobileResourceV1
{
	private static final Logger LOG = Logger.getLogger(MobileResourceV1.class);

	/** Decoded string table. */
	private static final String[] STRINGS;
	
	public static final String SCHEMA_RESOURCE;

	/** Job UUID. */
	public static final String PARAM_JOB_UUID;
	/** Process activity. */
	public static final String PARAM_ACTIVITY;
	/** Flag to suspend a process (on commit). */
	public static final String PARAM_SUSPEND;
	/** Process id. */
	public static final String PARAM_PROC_ID;
	/** Process version. */
	public static final String PARAM_PROC_VERSION;
	/** Process transaction id. */
	public static final String PARAM_PROC_TRX_ID;
	/** Image file name sent as a request parameter. */
	public static final String PARAM_IMAGE_FILENAME;
	/** Header name with the authentication JSON web token (JWT). */
	public static final String HEADER_AUTH;
	
	private static final String JWS_HEADER_HS256_BASE64;

	static
	{
		String[] strings = new String[113];
		int count = 0;
		String encoded = "";
		int length = "".length();
		int chunk = 14;
		int off = -1;

		/* The table is stored in two encoded strings, each decoded with its own key. */

		segment: while (true)
		{
			int xorKey = 27;
			off++;
			String part = encoded.substring(off, off + chunk);
			int pass = -1;
			while (true)
			{
				String decoded = xorDecrypt(xorKey, toSeedChars(part));
				switch (pass)
				{
				case 0:
					strings[count++] = decoded;
					if ((off += chunk) < length)
					{
						chunk = encoded.charAt(off);
						break;
					}
					break segment;
				default:
					strings[count++] = decoded;
					if ((off += chunk) < length)
					{
						chunk = encoded.charAt(off);
						continue segment;
					}

					encoded = "";
					length = "".length();
					chunk = 65;
					off = -1;
					break;
				}
				xorKey = 248;
				off++;
				part = encoded.substring(off, off + chunk);
				pass = 0;
			}
		}

		STRINGS = strings;

		JWT_ISSUER = STRINGS[74];
		HEADER_AUTH = STRINGS[72];
		PARAM_PROC_TRX_ID = STRINGS[8];
		PARAM_SUSPEND = STRINGS[56];
		PARAM_PROC_ID = STRINGS[105];
		JWS_HEADER_HS256_BASE64 = STRINGS[19];
		PARAM_IMAGE_FILENAME = STRINGS[84];
		PARAM_ACTIVITY = STRINGS[57];
		SCHEMA_RESOURCE = STRINGS[24];
		PARAM_JOB_UUID = STRINGS[90];
		PARAM_PROC_VERSION = STRINGS[0];

		String[] names = new String[3];
		names[0] = STRINGS[67];
		names[1] = STRINGS[5];
		names[2] = STRINGS[13];

		CLIENT_ACTIVITIES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(names)));
	}

	private static final int ONE_MINUTE_MILLIS = 60 * 1000;
	
	protected final WorkflowEngineImpl wFlowEngine;
	
	/** Saved authenticated user in the thread. */
	protected final ThreadLocal<User> curUser = new ThreadLocal<>();
	/** Saved authenticated session in the thread. */
	protected final ThreadLocal<String> curSession = new ThreadLocal<>();

	protected final Genson genson;

	/* License settings */

	private final int mobileMaxLicenses;
	private final int authRefreshMins;

	private final ThreadLocal<Mac> hs256Mac = new ThreadLocal<>();

	protected InvokingActor actor;

	protected String actorId;


	public MobileResourceV1()
	{
		try
		{
			wFlowEngine = (WorkflowEngineImpl) InitialContext.doLookup(STRINGS[77]);
			
			genson = GensonUtil.getGenson();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}

		/* License settings */

		Integer authRefreshMinutes = (Integer) Licensing.getLicense().getAttribute(LicenseAttribute.MOBILE_AUTH_REFRESH_MINUTES);
		if (authRefreshMinutes == null)
				authRefreshMins = Integer.valueOf(24 * 60);
		else
			authRefreshMins = authRefreshMinutes;
		Integer maxMobileLicenses = (Integer) Licensing.getLicense().getAttribute(LicenseAttribute.MOBILE_MAX_CLIENTS);
		if (maxMobileLicenses == null)
			mobileMaxLicenses = Integer.MIN_VALUE;
		else
			mobileMaxLicenses = maxMobileLicenses;

		/* Register the actor to workflow. */

		actor = initWorkflowActor();
		String actorName = actor.getClass().getName();
		wFlowEngine.registerActorIntern(actor, actorName);
	}
	
	
	protected InvokingActor initWorkflowActor()
	{
		return new MobileResourceV1$MiriRiaRestActor(this);
	}

	/**
	 * Log in a device user with the supplied credentials and return an AuthInfo with a signed token.
	 * A data transaction does not start with authentication.
	 * 
	 * @param context REST container of input parms, session, response and returned data.
	 * 
	 * @throws ScanServerException Thrown with HTTP return code set to indicate error conditions.  A specific code would require the client to authenticate again.
	 */
	@POST
	@Path("LoginCredentials")
	@Consumes("application/x-www-form-urlencoded")
	public void loginWithCredentials(RestCallContext context) throws ScanServerException
	{
		if (mobileMaxLicenses == Integer.MIN_VALUE)
		{
			/* No mobile licenses. */

			LOG.error(STRINGS[6]);
			throw new HttpException(HttpStatusCode.NotEnoughLicenses);
		}

		String userName			= context.getParameter(STRINGS[46]);
		String password			= context.getParameter(STRINGS[60]);
		String deviceName		= context.getParameter(STRINGS[80]);
		String licenseKey		= context.getParameter(STRINGS[75]);
		String domain			= context.getParameter(STRINGS[70]);
		boolean updateLastUser	= context.getParameter(STRINGS[82]) != null;

		if ((userName == null) || userName.isEmpty() || (deviceName == null) || deviceName.isEmpty() || (domain == null) || domain.isEmpty())
			throw new HttpException(HttpStatusCode.MissingCredentials);
		if (password == null)
			password = "";

		if (LOG.isDebugEnabled())
			LOG.debug(String.format(STRINGS[28], userName, deviceName));
		
		Date expiresAt = (Date) Licensing.getLicense().getAttribute(LicenseAttribute.LICENSE_VALID_THROUGH);
		if ((expiresAt == null) || expiresAt.before(new Date()))
		{
			LOG.error(STRINGS[59]);
			throw new HttpException(HttpStatusCode.ServiceDenied);
		}
		if (!domain.equals(STRINGS[35]))
		{
			LOG.error(String.format(STRINGS[95], deviceName, domain));
			throw new HttpException(HttpStatusCode.UnsupportedLicDomain);
		}

		int restartCnt = 0;

		for (;;)
		{
			Session session = HibernateUtil.openThreadSession();
			try
			{
				session.beginTransaction();
				
				User user;
				try
				{
					user = UserLogin.login(userName, password, PasswordProtection.CLEARTEXT);
				}
				catch (UserLoginException e)
				{
					LOG.error(String.format(STRINGS[66], userName, deviceName), e);
					throw new HttpException(HttpStatusCode.UserAuthentication);
				}

				/* Check the device against the named licenses. */

				NamedLicenseEntrySet entrySet = NamedLicensingDelegate.getEntrySet(STRINGS[35]);
				NamedLicenseEntry entry = entrySet.getEntry(deviceName);
				if (entry == null)
				{
					/* Add the device only if the licenses are valid. */

					if (entrySet.isValid() && !updateLastUser)
					{
						if (LOG.isDebugEnabled())
							LOG.debug(String.format(STRINGS[16], deviceName));

						try
						{
							entry = entrySet.addEntry(deviceName, licenseKey, HibernateUtil.getDbTime(), mobileMaxLicenses);
						}
						catch (MaxEntriesLimitReachedException e)
						{
							LOG.warn(STRINGS[2] + deviceName);
							throw new HttpException(HttpStatusCode.NotEnoughLicenses);
						}
						catch (NameBannedException e)
						{
							LOG.warn(String.format(STRINGS[18], deviceName));
							throw new HttpException(HttpStatusCode.NameIsBanned);
						}
					}
					else
					{
						/* Licenses are invalid: no new devices. */

						LOG.error(STRINGS[58] + context.getRequest().getRemoteAddr());
						throw new HttpException(HttpStatusCode.ServiceDenied);
					}
				}
				else
				{
					if (LOG.isDebugEnabled())
						LOG.debug(String.format(STRINGS[11], deviceName, new Date(entry.getCreatedAt())));
				}
				
				/* Update last user and create AuthInfo. */

				entry.setLastUserId(user.getId());

				String authInfo;
				try
				{
					Jwt jwt = new Jwt(entry.getSystemId(), STRINGS[35], deviceName, user, null);
					jwt.doRefresh = entrySet.isValid() && !updateLastUser;
					
					String authInfoJson = genson.serialize(jwt);
					
					String s1 = STRINGS[110];
					String s2 = Base64.encodeBase64URLSafeString(authInfoJson.getBytes(STRINGS[73]));
					String s3 = Base64.encodeBase64URLSafeString(getHS256Mac().doFinal((s1 + s2).getBytes()));
					
					authInfo = s1 + s2 + "" + s3;
				}
				catch (Exception e)
				{
					throw new ScanServerException(e);
				}
				if (LOG.isDebugEnabled())
					LOG.debug(String.format(STRINGS[33], deviceName, "***"));
				
				XMLUser userXML = InternalToJaxbModelConverter.convertUser(user);

				session.getTransaction().commit();
				
				LOG.info(String.format(STRINGS[86], user.getUserName()));

				AuthInfo authInfoXML = new AuthInfo();
				authInfoXML.setAuthData(authInfo);
				authInfoXML.setUser(userXML);
				
				context.setReturnObject(authInfoXML);
				
				break;
			}
			catch (StaleObjectStateException soe)
			{
				if (restartCnt++ < 3)
				{
					LOG.info(STRINGS[106], soe);
					SafeMethods.rollback(session.getTransaction());
					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException ie)
					{
					}
					continue;
				}

				LOG.error(STRINGS[17], soe);
				throw new ScanServerException(soe);
			}
			catch (Exception e)
			{
				SafeMethods.rollback(session.getTransaction());
				if (e instanceof ScanServerException)
					throw (ScanServerException) e;
				throw new ScanServerException(e);
			}
			finally
			{
				HibernateUtil.closeThreadSession();
			}
		}
	}

	/**
	 * Authenticate the session.
	 */
	@GET
	@Path("NoOp")
	public void noOp(RestCallContext context) throws ScanServerException
	{
		checkAuthorization(context);
	}

	/**
	 * Obtain the jobs of the user with their mobile document classes and field types.
	 */
	@GET
	@Path("Jobs")
	public void getPublishedJobs(RestCallContext context) throws ScanServerException
	{
		checkAuthorization(context);
		
		Session session = HibernateUtil.getSession();
		try
		{
			session.beginTransaction();

			List<Long> instanceIdList = BatchManagerDelegate.queryJobIds(curUser.get(), session);
			List<Job> modelList = new ArrayList<>(instanceIdList.size());

			/* Load job and record document class and field UUIDs. */

			Set<String> uuidSet = new HashSet<>();
			for (Long instanceId : instanceIdList)
			{
				Job job = BatchManagerDelegate.loadJob(session, instanceId.longValue());
				modelList.add(job);
				
				for (DocumentClass dc : job.getMobileDocumentClasses())
				{
					uuidSet.add(dc.getUuid());
					for (Field f : dc.getFields())
						uuidSet.add(f.getType().getUuid());
				}
			}

			ImageTrust rootXML = InternalToJaxbModelConverter.convertModel(modelList,
					null, null, null,
					new IndexUsageFilter()
					{
						/** Return true if the index is used for a mobile document class. */
						
						@Override
						public boolean accept(String idxUuid)
						{
							return uuidSet.contains(idxUuid);
						}
					});

			session.getTransaction().commit();

			context.setReturnObject(rootXML);
		}
		catch (Exception e)
		{
			SafeMethods.rollback(session.getTransaction());
			if (e instanceof ScanServerException)
				throw (ScanServerException) e;
			throw new ScanServerException(e);
		}
		finally
		{
			SafeMethods.close(session);
		}
	}

	/**
	 * Create a workflow process for the job with the given UUID and start a data transaction on it.
	 */
	@GET
	@Path("StartDataTransactionNoProcess")
	public void startDataTransactionNoProcess(RestCallContext context) throws ScanServerException
	{
		checkAuthorization(context);

		String serverJobUuid = context.getParameterNotNull(PARAM_JOB_UUID);

		Session session = HibernateUtil.openThreadSession();
		try
		{
			session.beginTransaction();

			/* Look up the job instance id for the job UUID. */

			Long batchId = (Long) HibernateUtil.execHbAction(new HibernateUtil.HbAction()
			{
				@Override
				public Object doAction(Session session) throws Exception
				{
					Job job = (Job) session.createQuery(STRINGS[108])
							.setString(STRINGS[31], serverJobUuid)
							.uniqueResult();
					return (job == null) ? null : job.getInstanceId();
				}
			}, true);
			if (batchId == null)
				throw new ScanServerException(STRINGS[76] + serverJobUuid);

			/* Create a workflow process and a data transaction. */

			User user = curUser.get();
			ProcessImpl proc = (ProcessImpl) wFlowEngine.newProcess(actorId, new UserSecurityContext(user, curSession.get()), batchId);
			BatchManagerDelegate.checkStepAccess(session, user, BatchManagerDelegate.findBatchIdInThread(batchId), proc.getStepCurrent());

			wFlowEngine.startDataTransaction(actorId, proc);

			session.flush();
			
			WFProcess procXML = new WFProcess();
			procXML.setDtxnId(proc.getTrxId());
			procXML.setNodeId(proc.getNodeId());
			procXML.setProcId(proc.getId());
			
			XMLWFStep stepXML = new XMLWFStep();
			stepXML.setActivity(proc.getStepCurrent().getActivity());
			stepXML.setName(proc.getStepCurrent().getName());
			procXML.setStep(stepXML);
			
			session.getTransaction().commit();

			/* Return response. */

			context.setReturnObject(procXML);
		}
		catch (Exception e)
		{
			SafeMethods.rollback(session.getTransaction());
			if (e instanceof ScanServerException)
				throw (ScanServerException) e;
			throw new ScanServerException(e);
		}
		finally
		{
			HibernateUtil.closeThreadSession();
		}
	}

	/**
	 * Start a data transaction on an existing process, given by id and version.
	 */
	@GET
	@Path("StartDataTransactionWithProcess")
	public void startDataTransactionWithProcess(RestCallContext context) throws ScanServerException
	{
		checkAuthorization(context);

		long procId = context.getParameterAsLong(PARAM_PROC_ID);
		int procVersion = context.getParameterAsInt(PARAM_PROC_VERSION);

		Session session = HibernateUtil.openThreadSession();
		try
		{
			session.beginTransaction();

			ProcessImpl proc = WorkflowDelegate.loadProcess(procId, procVersion);
			if (proc == null)
				throw new ScanServerException(STRINGS[48], false);
			Batch procBatch = (Batch) session.get(Batch.class, proc.getBatchId());
			BatchManagerDelegate.checkStepAccess(session, curUser.get(),
					BatchManagerDelegate.findBatchById(procBatch.getJobId(), session), proc.getStepCurrent());

			/* Create a data transaction. */
			
			wFlowEngine.startDataTransaction(actorId, proc);
			session.flush();
			
			WFProcess procXML = new WFProcess();
			procXML.setDtxnId(proc.getTrxId());
			procXML.setNodeId(proc.getNodeId());
			procXML.setProcId(proc.getId());
			
			XMLWFStep stepXML = new XMLWFStep();
			stepXML.setActivity(proc.getStepCurrent().getActivity());
			stepXML.setName(proc.getStepCurrent().getName());
			procXML.setStep(stepXML);

			session.getTransaction().commit();

			/* Return response. */

			context.setReturnObject(procXML);
		}
		catch (Exception e)
		{
			SafeMethods.rollback(session.getTransaction());
			if (e instanceof ScanServerException)
				throw (ScanServerException) e;
			throw new ScanServerException(e);
		}
		finally
		{
			HibernateUtil.closeThreadSession();
		}
	}

	/**
	 * Upload an image by forwarding the request to the image upload of the
	 * data transaction, with the process id, transaction id and file name.
	 * 
	 * @param context REST container of input parms, session, response and returned data.
	 * 
	 * @throws ScanServerException Thrown with HTTP return code set to indicate error conditions.  
	 */
	@POST
	@Path("Image")
	public void uploadImage(RestCallContext context) throws ScanServerException
	{
		checkAuthorization(context);

		/* Process parameters. */

		long procId = context.getParameterAsLong(PARAM_PROC_ID);
		long procTrxId = context.getParameterAsLong(PARAM_PROC_TRX_ID);
		String imageFilename = context.getParameterNotNull(PARAM_IMAGE_FILENAME);

		String redirectUrl;
		try
		{
			StringBuilder url = new StringBuilder(256);
			url.append(STRINGS[29])
					.append(procId)
					.append("")
					.append(STRINGS[36])
					.append("")
					.append(procTrxId)
					.append("")
					.append(STRINGS[109])
					.append("")
					.append(URLEncoder.encode(imageFilename, STRINGS[73]));

			redirectUrl = url.toString();
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
		
		/* Add parameters if forwarding. */

		context.getRequest().setAttribute(STRINGS[25], curSession.get());
		
		context.setFwdPath(redirectUrl);
	}

	/**
	 * Save the batch of a data transaction to the server and commit or suspend the transaction.
	 * Any images should have already been uploaded.
	 * 
	 * @param context REST container of input parms, session, response and returned data.
	 * 
	 * @throws ScanServerException Thrown with HTTP return code set to indicate error conditions.  
	 */
	@POST
	@Path("Batch")
	public void uploadBatch(RestCallContext context) throws ScanServerException
	{
		checkAuthorization(context);

		final long procId = context.getParameterAsLong(PARAM_PROC_ID);
		final long procTrxId = context.getParameterAsLong(PARAM_PROC_TRX_ID);
		final String toActivity = context.getParameterNotNull(PARAM_ACTIVITY);
		String suspendS = context.getParameter(PARAM_SUSPEND);
		final boolean suspend = ((suspendS != null) && (suspendS.equalsIgnoreCase(STRINGS[38]) || suspendS.isEmpty()));
		if (LOG.isDebugEnabled())
			LOG.debug(String.format(STRINGS[37], procId, procTrxId, toActivity, suspendS));
		
		ImageTrust rootXML = context.readObjectInRequest(ImageTrust.class);
		if (rootXML == null)
			throw new ScanServerException(STRINGS[34]);
		
		/* Only the first batch in the payload is used. */

		List<XMLBatch> batchList = rootXML.getBatch();
		if (batchList.isEmpty())
			throw new ScanServerException(STRINGS[112]);
		if (batchList.size() > 1)
		{
			LOG.warn(STRINGS[44]);
			while (batchList.size() > 1)
				batchList.remove(1);
		}
		final XMLBatch batchXML = batchList.get(0);

		/* Check job UUID. */
		
		final String jobUuid = batchXML.getJobUuid();
		if ((jobUuid == null) || (jobUuid.isEmpty()))
			throw new ScanServerException(STRINGS[71] + batchXML.getName() + STRINGS[94]);

		/* Before DB write, compute the MD5 hashes of the uploaded images, keyed by file name. */

		File trxDir = wFlowEngine.trxDir(procTrxId);
		final Map<String, String> imageToMd5hashMap = new HashMap<>();
		
		/* Without folders, the documents are directly in the batch. */

		if (batchXML.getFolder().isEmpty())
		{
    		for (XMLDocument docXML : batchXML.getDocument())
    			for (XMLPage pageXML : docXML.getPage())
    				imageToMd5hashMap.put(pageXML.getFileName(), MD5Checksum.getMD5Checksum(trxImageFile(trxDir, pageXML.getFileName())));
		}
		else
		{
    		/* Documents are inside folders. */

    		for (XMLFolder folderXML : batchXML.getFolder())
    			for (XMLDocument docXML : folderXML.getDocument())
    				for (XMLPage pageXML : docXML.getPage())
    					imageToMd5hashMap.put(pageXML.getFileName(), MD5Checksum.getMD5Checksum(trxImageFile(trxDir, pageXML.getFileName())));
		}

		/* Now load the job and batch. */

		Session session = HibernateUtil.openThreadSession();
		try
		{
			session.beginTransaction();

			/* Inside the session, load the process of the open transaction. */

			final ProcessImpl proc = WorkflowDelegate.loadProcessInTransaction(procId, procTrxId);
			if (proc == null)
				throw new ScanServerException(String.format(STRINGS[53], procId, procTrxId));

			/* First make sure job exists, then check step access. */
			
			Job job = (Job) session.createQuery(STRINGS[108])
					.setString(STRINGS[31], jobUuid)
					.uniqueResult();
			if (job == null)
				throw new ScanServerException(STRINGS[43] + jobUuid);
			BatchManagerDelegate.checkStepAccess(session, curUser.get(), job.getInstanceId(), proc.getStepCurrent());

			List<?> batchList2 = JaxbToInternalModelConverter.getBatches(rootXML, JaxbToInternalModelConverter.getModelObjects(job));
			Batch batch = ((Job) batchList2.get(0)).getBatch();
			batch.setCreatedBy(curUser.get());
			batch.setNewBatch(false);
			batch.setSavedVersion(batch.getSavedVersion() + 1);

			/* Set MD5 hash all images. */
			
			for (Page page : batch.getPages())
				page.setMd5hash(imageToMd5hashMap.get(page.getFileName()));
			
			/* Check step transition.  The target activity should match the workflow's step,
			 * or be the one transition accepted from the current activity. */

			StepImpl stepToSave = proc.getStepCurrent();

			boolean isFinishedStep = false;
			String currActivity = stepToSave.getActivity();
			if (toActivity.equals(currActivity)				||  /* 1) Always ok of same activity. */					
				(currActivity.equals(STRINGS[67])			&& 	/* 2) Or the accepted transition. */
				 toActivity.equals(STRINGS[13])
				)
			)	
				isFinishedStep = true;
			if (!isFinishedStep)
			{
				/* Accept a move to the following step if the activities fit. */

    			if (!currActivity.equals(STRINGS[67]))
    				throw new ScanServerException(STRINGS[55]);
    			if (!toActivity.equals(STRINGS[5]))
    				throw new ScanServerException(STRINGS[21]);
				
				if (!(stepToSave instanceof LinearStepImpl))
					throw new ScanServerException(String.format(
							STRINGS[42],
							proc.getId(), job.getName(), job.getId()));
				LinearStepImpl currStep = (LinearStepImpl) stepToSave;
				StepImpl nextStep = currStep.getStepFollowing();
    			if (nextStep == null)
    				throw new ScanServerException(String.format(
    						STRINGS[103],
    						currStep.getName(), job.getName(), job.getId()));

				String nextStepActivity = nextStep.getActivity();
				if (!nextStepActivity.equals(STRINGS[5]))
				{
					/* Save in the current step, but warn in the logs. */

					LOG.warn(String.format(
							STRINGS[68],
							toActivity, job.getName(), job.getId(), nextStep.getName(), nextStep.getActivity()));
				}
				else
					stepToSave = nextStep;
			}

			/* DB save. */

			boolean doPostProcess = false;
			WorkflowDelegate.saveBatch(
					batch,
					proc,
					stepToSave.getName(),
					null,
					curUser.get(),
					curSession.get(),
					false,
					null,
					suspend,
					doPostProcess);
			
			session.getTransaction().commit();

			WorkflowDelegate.commitDataTransaction(proc, procTrxId, false, suspend);
		}
		catch (Exception e)
		{
			SafeMethods.rollback(session.getTransaction());
			if (e instanceof ScanServerException)
				throw (ScanServerException) e;
			throw new ScanServerException(e);
		}
		finally
		{
			HibernateUtil.closeThreadSession();
		}
	}

	/**
	 * Roll back the data transaction of a process.
	 * If the process has no open transaction with the given id, an exception is thrown.
	 * 
	 * @param context {@link RestCallContext}
	 * @throws ScanServerException thrown if the server returns an unexpected error.
	 */
	@GET
	@Path("RollbackDataTransaction")
	public void rollbackDataTransaction(RestCallContext context) throws ScanServerException
	{
		checkAuthorization(context);
		
		/* Get parms. */

		long procId = context.getParameterAsLong(PARAM_PROC_ID);
		long procTrxId = context.getParameterAsLong(PARAM_PROC_TRX_ID);

		Session session = HibernateUtil.openThreadSession();
		try
		{
			session.beginTransaction();

			ProcessImpl proc = WorkflowDelegate.loadProcessInTransaction(procId, procTrxId);
			if (proc == null)
				throw new ScanServerException(String.format(STRINGS[98], procId, procTrxId));
			
			wFlowEngine.rollbackDataTransaction(actorId, proc);

			session.getTransaction().commit();

			wFlowEngine.dataTransactionRolledBack(proc, procTrxId, true);
		}
		catch (Exception e)
		{
			SafeMethods.rollback(session.getTransaction());
			if (e instanceof ScanServerException)
				throw (ScanServerException) e;
			throw new ScanServerException(e);
		}
		finally
		{
			HibernateUtil.closeThreadSession();
		}
	}

	/**
	 * Run a DB action of a document class with the field values sent in the request
	 * and return the result columns and rows.
	 */
	@POST
	@Path("RunDbAction")
	public void runDbAction(RestCallContext context) throws ScanServerException
	{
		checkAuthorization(context);

		/* Get parms and sanity check. */

		DbActionRunRequest request = context.readObjectInRequest(DbActionRunRequest.class);
		if (request == null)
		{
			String errStr = STRINGS[1];
			LOG.error(errStr);
			throw new ScanServerException(errStr);
		}
		String dbActionUuid = request.getDbActionUuid();
		if ((dbActionUuid == null) || dbActionUuid.isEmpty())
		{
			String errStr = STRINGS[4];
			LOG.error(errStr);
			throw new ScanServerException(errStr);
		}

		/* Find the document class and DB action. */

		IndexClass idxClass = null;
		Session session = HibernateUtil.getSession();
		try
		{
			session.beginTransaction();
			
			idxClass = (IndexClass) session.createQuery(STRINGS[9])
					.setString(STRINGS[49], dbActionUuid)
					.uniqueResult();
			
			session.getTransaction().commit();
		}
		catch (Exception e)
		{
			SafeMethods.rollback(session.getTransaction());
			LOG.error(STRINGS[39] + dbActionUuid, e);
			throw new ScanServerException(STRINGS[39] + dbActionUuid, e);
		}
		finally
		{
			SafeMethods.close(session);
		}
		
		if (idxClass == null)
		{
			String errStr = STRINGS[30];
			LOG.error(errStr);
			throw new ScanServerException(errStr);
		}
		if (LOG.isDebugEnabled())
			LOG.debug(String.format(STRINGS[14], dbActionUuid, idxClass.getName(), idxClass.getId()));
		
		/* Scan for action - the actions belong to the document class. */

		DbAction dbAction = null;
		for (DbAction act : idxClass.getDbActions())
		{
			if (act.getUuid().equals(dbActionUuid))
			{
				dbAction = act;
				break;
			}
		}
		if (dbAction == null)
		{
			String errStr = String.format(STRINGS[99], idxClass.getName(), idxClass.getId(), dbActionUuid);
			LOG.error(errStr);
			throw new ScanServerException(errStr);
		}
		if (LOG.isDebugEnabled())
			LOG.debug(String.format(STRINGS[22], dbAction.getName(), dbAction.getId()));

		/* Map XML name/values into Java objects and SQL types. */

		Map<String, Object> fieldNameToObjectMap = new HashMap<>((int) (request.getFieldValue().size() / .75)+1);
		for (XMLDbActionFieldValue fv : request.getFieldValue())
			fieldNameToObjectMap.put(fv.getFieldName().toLowerCase(), fv.getValue());
		
		Map<String, Object> paramValuesMap = new HashMap<>((int) (request.getFieldValue().size() / .75)+1);
		Map<String, Integer> paramTypesMap = new HashMap<>((int) (request.getFieldValue().size() / .75)+1);
		for (Field f : idxClass.getFields())
		{
			String fieldName = f.getName().toLowerCase();
			
			/* Fields without a sent value are skipped. */

			if (!fieldNameToObjectMap.containsKey(fieldName))
				continue;
			
			/* Map from client's format onto the server's format. */

			Object convertedValue;
			try
			{
				convertedValue = DataTypeUtil.decodeFieldDataType(
						(String) fieldNameToObjectMap.get(fieldName),
						f.getType().getDataType());
				if ((f.getType().getDataType() == FieldDataType.TIME) && (convertedValue != null) && (convertedValue instanceof Date))
					convertedValue = new Time(((Date) convertedValue).getTime());
				else if ((f.getType().getDataType() == FieldDataType.DATE) && (convertedValue != null) && (convertedValue instanceof Date))
					convertedValue = new java.sql.Date(((Date) convertedValue).getTime());
			}
			catch (Exception e)
			{
				LOG.warn(String.format(STRINGS[111], fieldNameToObjectMap.get(fieldName), f.getName()), e);
				convertedValue = fieldNameToObjectMap.get(fieldName);
			}
			/* Save name/values and SQL types. */

			paramValuesMap.put(fieldName, convertedValue);
			paramTypesMap.put(fieldName, f.getType().getSqlType());
		}
		
		/* SQL query. */

		String queryStr = SrvDbUtils.getDbActionQuery(dbAction);
		if (LOG.isDebugEnabled())
			LOG.debug(String.format(STRINGS[10], dbAction.getName(), queryStr));

		Connection conn = null;
		List<List> resultListList;
		try
		{
			/* Note that conn is closed in finally. */

			conn = ConnectionManager.getConnection(dbAction.getDataSourceDef());
			resultListList = SrvDbUtils.execQueries(conn, queryStr, paramValuesMap, paramTypesMap, true, true);
		}
		catch (Exception e)
		{
			LOG.error(STRINGS[61] + dbActionUuid, e);
			throw new ScanServerException(STRINGS[79], e);
		}
		finally
		{
			SafeMethods.close(conn);
		}
		
		/* Loop through results and convert to XML for client serialization. */

		DbActionRunResponse respXML = new DbActionRunResponse();
		
		/* If no results, then return an empty DbActionRunResponse. */

		if (resultListList.isEmpty())
		{
			LOG.debug(STRINGS[107] + dbAction.getName() + STRINGS[7]);
		}
		else
		{
			/* First list contains column names. */
			
			List<Object> colNameList = resultListList.get(0);
			
			/* Second list contains column SQL types. */
	
			List<Object> colTypesList = resultListList.get(1);
	
			/* Store columns in XML description. */
			
			int numCol = colNameList.size();
			List<FieldDataType> colTypesList2 = new ArrayList<>(numCol);
			for (int i=0; i < numCol; i++)
			{
				DbActionRunResponse.XMLColumn colXML = new DbActionRunResponse.XMLColumn();
				respXML.getColumn().add(colXML);
				
				colXML.setName((String) colNameList.get(i));
				FieldDataType colDataType = DbUtils.javaToFieldDataType((Integer) colTypesList.get(i));
				colXML.setDataType(XMLFieldDataType.valueOf(colDataType.name()));
				
				colTypesList2.add(colDataType);
			}
		
			/* Remaining lists contain rows. */
			
			for (int listCtr=2; listCtr < resultListList.size(); listCtr++)
			{
				List<Object> rowList = resultListList.get(listCtr);
				if (rowList.isEmpty())
					continue;
				
				/* Fill in a new row of results. */
	
				DbActionRunResponse.XMLRow rowXML = new DbActionRunResponse.XMLRow();
				respXML.getRow().add(rowXML);
				
				for (int i=0; i < numCol; i++)
				{
					/* Encode value based on type. */
					
					rowXML.getValue().add(DataTypeUtil.encodeFieldDataType(rowList.get(i), colTypesList2.get(i)));
				}
			}
		}
		context.setReturnObject(respXML);
	}

	/**
	 * Check authorization token.  Throws exception if not allowed.	
	 * 
	 * @param context REST container of input parms, session, response and returned data.
	 * @throws ScanServerException Thrown with HTTP return code set to indicate error conditions.
	 */
	protected void checkAuthorization(RestCallContext context) throws ScanServerException
	{
		String authToken = context.getRequest().getHeader(HEADER_AUTH);

		String remoteAddr = context.getRequest().getRemoteAddr();
		if ((authToken == null) || authToken.isEmpty())
		{
			LOG.error(STRINGS[101] + remoteAddr);
			throw new HttpException(HttpStatusCode.NotAuthorized);
		}

		if (LOG.isDebugEnabled())
			LOG.debug(String.format(STRINGS[51], remoteAddr, "***"));

		boolean force = context.getParameter(STRINGS[26]) != null;
		boolean updateLastUser = context.getParameter(STRINGS[82]) != null;
		boolean forceLogout = context.getParameter(STRINGS[47]) != null;

		/* Only the HS256 header is accepted.  First validate the signature. */

		int dotParts = authToken.indexOf('.', JWS_HEADER_HS256_BASE64.length() + 1);
		if ((!authToken.startsWith(JWS_HEADER_HS256_BASE64)) || (dotParts == -1))
		{
			LOG.error(STRINGS[23] + remoteAddr);
			throw new HttpException(HttpStatusCode.NotAuthorized);
		}
		
		LOG.debug(STRINGS[3]);
		
		byte[] hs256Signature;
		try
		{
			hs256Signature = getHS256Mac().doFinal(authToken.substring(0, dotParts).getBytes());
		}
		catch (Exception e)
		{
			LOG.error(STRINGS[20], e);
			throw new RuntimeException(e);
		}

		/* Test authToken */

		if (!authToken.substring(dotParts+1).equals(Base64.encodeBase64URLSafeString(hs256Signature)))
		{
			LOG.error(STRINGS[91] + remoteAddr);
			throw new HttpException(HttpStatusCode.NotAuthorized);
		}

		/* Decode JWT and check data. */

		LOG.debug(STRINGS[87]);
		
		String encodedJsonToken = authToken.substring(JWS_HEADER_HS256_BASE64.length()+1, dotParts);
		
		Jwt sentJwt;
		try
		{
			sentJwt = genson.deserialize(new String(Base64.decodeBase64(encodedJsonToken), STRINGS[73]), Jwt.class);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
		catch (Exception e)
		{
			LOG.error(STRINGS[96] + remoteAddr, e);
			throw new HttpException(HttpStatusCode.NotAuthorized);
		}

		if (	(!JWT_ISSUER.equals(sentJwt.jwtIssuer)) ||
				(sentJwt.sessionId == null) || (sentJwt.sessionId.isEmpty()) ||
				(sentJwt.loginTimestamp == 0) ||
				(sentJwt.namedLicenseEntrySetId == null) ||
				(sentJwt.namedLicenseEntrySystemId == null) || (sentJwt.namedLicenseEntrySystemId.isEmpty()) ||
				(sentJwt.userId == 0) ||
				(sentJwt.userName == null) || (sentJwt.userName.isEmpty()))
		{
			LOG.error(STRINGS[41] + remoteAddr);
			throw new HttpException(HttpStatusCode.NotAuthorized);
		}

		if (LOG.isDebugEnabled())
			LOG.debug(String.format(STRINGS[62], sentJwt.namedLicenseEntrySystemId, sentJwt.namedLicenseEntrySetId, sentJwt.sessionId, sentJwt.loginTimestamp));

		if (!sentJwt.namedLicenseEntrySetId.equals(STRINGS[35]))
		{
			/* Token was issued for another license domain. */

			LOG.error(String.format(STRINGS[40], remoteAddr, sentJwt.namedLicenseEntrySetId));
			throw new HttpException(HttpStatusCode.NotAuthorized);
		}
		else if (LOG.isDebugEnabled())
		{
			LOG.debug(String.format(STRINGS[83], STRINGS[35]));
		}

		/* Refreshable tokens expire after the refresh interval or when a refresh is requested. */

		if (	(sentJwt.doRefresh) &&
				((sentJwt.loginTimestamp+authRefreshMins*ONE_MINUTE_MILLIS <= System.currentTimeMillis()) ||
				force)
			)
		{
			LOG.debug(String.format(STRINGS[97], remoteAddr));
			throw new HttpException(HttpStatusCode.JwtRefresh);
		}
		
		LOG.debug(STRINGS[78]);

		User user = null;
		NamedLicenseEntrySet entrySet;

		int restartCnt = 0;
		for (;;)
		{
			Session session = HibernateUtil.openThreadSession();
			try
			{
				session.beginTransaction();

				/* The token must belong to the current named license entry set. */

				entrySet = NamedLicensingDelegate.getEntrySet(STRINGS[35]);
				if (!sentJwt.namedLicenseEntrySystemId.equals(entrySet.getEntrySetId()) || forceLogout)
				{
					/* A token of the entry set before the last reset, or a forced logout. */

					if (	(entrySet.getResetId() != null) &&
							sentJwt.namedLicenseEntrySystemId.equals(entrySet.getResetId()) ||
							forceLogout)
					{
						/* More than a day after the reset the device is denied, unless logout is forced. */

						if ((System.currentTimeMillis() >= entrySet.getCreatedAt() + (24 * 60 * 60 * 1000)) && !forceLogout)
						{
							LOG.error(String.format(STRINGS[54], sentJwt.sessionId));
							throw new HttpException(HttpStatusCode.ServiceDenied);
						}
						LOG.info(String.format(STRINGS[64], sentJwt.sessionId, remoteAddr));
						throw new HttpException(HttpStatusCode.JwtRefresh);
					}
					LOG.error(String.format(STRINGS[81], sentJwt.sessionId));
					throw new HttpException(HttpStatusCode.ServiceDenied);
				}
				else
				{
					LOG.debug(STRINGS[15]);
				}
				if (!sentJwt.doRefresh)
				{
					LOG.debug(STRINGS[93]);
					
					if (!entrySet.isValid() || updateLastUser)
					{
						/* Licenses are invalid. */

						LOG.error(STRINGS[58] + remoteAddr);
						throw new HttpException(HttpStatusCode.ServiceDenied);
					}

					/* A token without refresh while the licenses are valid invalidates the entry set. */

					LOG.error(String.format(STRINGS[52], sentJwt.sessionId));
					entrySet.invalidate(STRINGS[85]);
				}
				else
				{
					if (entrySet.isValid())
						LOG.debug(STRINGS[89]);
					else
					{
						/* Licenses invalid: the client must log in again. */

						throw new HttpException(HttpStatusCode.JwtRefresh);
					}
				}

				if (entrySet.isValid())
				{
					NamedLicenseEntry entry = entrySet.getEntry(sentJwt.sessionId);
					if ((entry != null) && !updateLastUser)
					{
						LOG.debug(STRINGS[12]);
					}
					else
					{
						LOG.error(String.format(STRINGS[50], sentJwt.sessionId, remoteAddr));
						if (entrySet.isNameKnown(sentJwt.sessionId) && !updateLastUser)
						{
							/* Client knows about this name, refresh. */

							throw new HttpException(HttpStatusCode.JwtRefresh);
						}

						LOG.error(String.format(STRINGS[88], sentJwt.sessionId, entrySet.getEntrySetId()));
						LOG.error(STRINGS[104]);

						if (!updateLastUser)
							entrySet.invalidate(STRINGS[63]);
					}
				}
				if (entrySet.isValid() && !updateLastUser)
				{
					/* Fetch user - check if deleted or inactive. */

					user = (User) session.createQuery(STRINGS[32])
							.setLong(STRINGS[27], sentJwt.userId)
							.uniqueResult();
					if (user == null)
					{
						LOG.error(String.format(STRINGS[45], remoteAddr, sentJwt.userId));
						throw new HttpException(HttpStatusCode.UserAuthentication);
					}
					if (user.isDeleted())
					{
						LOG.error(String.format(STRINGS[92], remoteAddr, user.getFullUserName(), sentJwt.userId));
						throw new HttpException(HttpStatusCode.UserAuthentication);
					}
					if (!user.isActive())
					{
						LOG.error(String.format(STRINGS[100], remoteAddr, user.getFullUserName(), sentJwt.userId));
						throw new HttpException(HttpStatusCode.UserAuthentication);
					}
					if (LOG.isDebugEnabled())
						LOG.debug(String.format(STRINGS[102], user.getFullUserName(), user.getId()));
				}

				session.getTransaction().commit();
				break;
			}
			catch (StaleObjectStateException soe)
			{
				/* Concurrent update of the license entries; retry a few times. */

				if (restartCnt++ < 3)
				{
					LOG.info(STRINGS[106], soe);
					SafeMethods.rollback(session.getTransaction());
					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException ie)
					{
					}
					continue;
				}

				LOG.error(STRINGS[17], soe);
				throw new ScanServerException(soe);
			}
			catch (Exception e)
			{
				SafeMethods.rollback(session.getTransaction());
				if (e instanceof ScanServerException)
					throw (ScanServerException) e;
				throw new ScanServerException(e);
			}
			finally
			{
				HibernateUtil.closeThreadSession();
			}
		}

		if (!entrySet.isValid() || updateLastUser)
		{
			/* The client needs to log in again. */
			
			throw new HttpException(HttpStatusCode.JwtRefresh);
		}

		/* All is ok. */
		
		curSession.set(sentJwt.sessionId);
		curUser.set(user);
	}
	
	/**
	 * Resolve an image file name inside the given directory (a transaction's, a batch's or the upload folder).
	 */
	protected static File trxImageFile(File trxDir, String fileName) throws ScanServerException
	{
		File file = new File(trxDir, fileName);
		try
		{
			String basePath = trxDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator))
				throw new ScanServerException("Invalid image file name: " + fileName);
		}
		catch (IOException e)
		{
			throw new ScanServerException(e);
		}
		return file;
	}

	private Mac getHS256Mac() {
		Mac mac = hs256Mac.get();
		if (mac == null) {
			try {
				SecretKeySpec key = new SecretKeySpec(
						Base64.decodeBase64(STRINGS[69]),
						STRINGS[65]);
				mac = Mac.getInstance(STRINGS[65]);
				mac.init(key);
				hs256Mac.set(mac);
			} catch (GeneralSecurityException gse) {
				throw new RuntimeException(gse);
			}
		}
		return mac;
	}

	/*
	 * JSON Web Token (JWT) sent by the client in the authentication header.
	 */
	protected static class Jwt
	{
		/** Issuer; must match JWT_ISSUER. */
		private final String jwtIssuer;
		/** Device name of the named license entry; also the client session. */
		private final String sessionId;
		/** Login time in milliseconds. */
		private final long loginTimestamp;
		/** License domain the token was issued for. */
		private final String namedLicenseEntrySetId;
		/** System id of the license entry; must match the id of the current entry set. */
		private final String namedLicenseEntrySystemId;
		
		/** User's id. */
		private final long userId;
		/** User's name. */
		private final String userName;
		
		/** Whether the token expires after the refresh interval. */
		private boolean doRefresh;
		
		/** Empty constructor for JSON deserialization. */
		private Jwt()
		{
			jwtIssuer = null;
			sessionId = null;
			loginTimestamp = 0;
			namedLicenseEntrySetId = null;
			namedLicenseEntrySystemId = null;
			userId = 0;
			userName = null;
		}
		
		protected Jwt(
				String namedLicenseEntrySystemId_,
				String namedLicenseEntrySetId_,
				String sessionId_,
				User user,
				String jwtIssuer_)
		{
			namedLicenseEntrySystemId = namedLicenseEntrySystemId_;
			namedLicenseEntrySetId = namedLicenseEntrySetId_;
			sessionId = sessionId_;
			jwtIssuer = (jwtIssuer_ != null) ? jwtIssuer_ : JWT_ISSUER;
			userId = user.getId();
			userName = user.getFullUserName();
			
			loginTimestamp = System.currentTimeMillis();
		}
	}

	protected static final Set<String> CLIENT_ACTIVITIES;
	
	private static final String JWT_ISSUER;
	
	/**
	 * Convert an encoded string into chars; a single char is masked.
	 * @param encoded the encoded string.
	 * @return Equivalent chars, modified with adjustments.
	 */
	private static char[] toSeedChars(String encoded) {
		char[] arr = encoded.toCharArray();

		if (arr.length < 2) {
			arr[0] = (char) (arr[0] ^ 126);
		}

		return arr;
	}

	private static String xorDecrypt(int key, char[] arrarr) {
		int lengtharr = arrarr.length;
		for (int i = 0; lengtharr > i; i++) {
			char c = arrarr[i];
			switch (i % 7) {
			case 0:
				arrarr[i] = (char) (c ^ key ^ 176);
				break;
			case 1:
				arrarr[i] = (char) (c ^ key ^ 134);
				break;
			case 2:
				arrarr[i] = (char) (c ^ key ^ 107);
				break;
			case 3:
				arrarr[i] = (char) (c ^ key ^ 240);
				break;
			case 4:
				arrarr[i] = (char) (c ^ key ^ 53);
				break;
			case 5:
				arrarr[i] = (char) (c ^ key ^ 183);
				break;
			default:
				arrarr[i] = (char) (c ^ key ^ 126);
			}
		}
		return new String(arrarr).intern();
	}
}
