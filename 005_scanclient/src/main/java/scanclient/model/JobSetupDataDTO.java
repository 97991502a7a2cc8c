/*
 * Holds a full job setup as public lists of jobs and the objects they refer to, such as document
 * and folder classes, field types, recognition profiles, data sources, release destinations, scan
 * profiles and permissions. The "is...Used" and lookup methods scan these lists to find what
 * refers to a given object: each returns a boolean, the first referencing object, or null.
 * getAllIndexClasses combines document classes, folder classes and each job's batch index class,
 * and the field type, data source and release destination checks all go through it. The setters
 * store the given list itself, so later changes the caller makes to that list show up here.
 */
package scanclient.model;

import java.util.ArrayList;
import java.util.List;

import scanclient.model.auth.perm.Permission;
import scanclient.model.index.BatchClass;
import scanclient.model.index.DbAction;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FieldType;
import scanclient.model.index.FolderClass;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexClass;
import scanclient.model.index.RecognitionProfile;

import daltetec.model.release.ReleaseDestination;

public class JobSetupDataDTO
{
	public List<Job> jobs = new ArrayList<>();
	
	public List<DocumentClass> documentClasses = new ArrayList<>();
	public List<FolderClass> folderClasses = new ArrayList<>();
	
	public List<FieldType> fieldTypes = new ArrayList<>();
	public List<RecognitionProfile> recognitionProfiles = new ArrayList<>();
	
	public List<DataSourceDef> dataSourceDefs = new ArrayList<>();
	
	public List<ReleaseDestination> releaseDestinations = new ArrayList<>();
	
	public List<ScanProfile> scanProfiles = new ArrayList<>();
	
	public List<Permission> permissions = new ArrayList<>();
	
	/**
	 * Returns the eight lists other than jobs, each as one array element, in a fixed order:
	 * document classes, folder classes, field types, recognition profiles, data sources, release
	 * destinations, scan profiles, permissions. The array holds the lists themselves, not copies.
	 */
	public Object[] getAllObjectsExceptJobs()
	{
		Object[] objects = new Object[] {documentClasses, folderClasses, fieldTypes, recognitionProfiles,
			dataSourceDefs, releaseDestinations, scanProfiles, permissions};
		return objects;
	}
	
	public List getJobs()
	{
		return jobs;
	}
	
	public void setJobs(List jobs)
	{
		this.jobs = jobs;
	}
	
	public List getDocumentClasses()
	{
		return documentClasses;
	}
	
	public void setDocumentClasses(List documentClasses)
	{
		this.documentClasses = documentClasses;
	}
	
	public List getFolderClasses()
	{
		return folderClasses;
	}
	
	public void setFolderClasses(List folderClasses)
	{
		this.folderClasses = folderClasses;
	}
	
	public List getFieldTypes()
	{
		return fieldTypes;
	}
	
	public void setFieldTypes(List fieldTypes)
	{
		this.fieldTypes = fieldTypes;
	}
	
	public List getRecognitionProfiles()
	{
		return recognitionProfiles;
	}
	
	public void setRecognitionProfiles(List recognitionProfiles)
	{
		this.recognitionProfiles = recognitionProfiles;
	}
	
	public List getDataSourceDefs()
	{
		return dataSourceDefs;
	}
	
	public void setDataSourceDefs(List dataSourceDefs)
	{
		this.dataSourceDefs = dataSourceDefs;
	}
	
	public List getReleaseDestinations()
	{
		return releaseDestinations;
	}
	
	public void setReleaseDestinations(List releaseDestinations)
	{
		this.releaseDestinations = releaseDestinations;
	}
	
	public List getScanProfiles()
	{
		return scanProfiles;
	}
	
	public void setScanProfiles(List scanProfiles)
	{
		this.scanProfiles = scanProfiles;
	}
	
	public List<Permission> getPermissions()
	{
		return permissions;
	}
	
	public void setPermissions(List<Permission> permissions)
	{
		this.permissions = permissions;
	}
	
	/**
	 * Builds a new list on each call: document classes first, then folder classes, then one batch
	 * index class per job in job order. For example, 2 document classes, 1 folder class and 3 jobs
	 * give 6 entries.
	 */
	public List<IndexClass> getAllIndexClasses()
	{
		List<IndexClass> classes = new ArrayList<>();
		
		classes.addAll(documentClasses);
		classes.addAll(folderClasses);
		
		for(Job job : jobs)
		{
			classes.add(job.getBatchIndexClass());
		}
		
		return classes;
	}
	
	/**
	 * Only form types that a document class reports as non-deleted are gathered; folder classes
	 * and job batch classes add none.
	 */
	public List<FormType> getAllFormTypes()
	{
		List<FormType> list = new ArrayList<>();
		for(DocumentClass c : documentClasses)
			list.addAll(c.getNonDeletedFormTypes());
		
		return list;
	}
	
	public boolean isIndexClassAssignedToAnyJob(IndexClass indexClass)
	{
		for(Job job : jobs)
		{
			if(job.usesIndexClass(indexClass))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Joins the name of every job that uses the class with ", ", in job order, for example "A, B".
	 * An empty string means no job uses it, which matches isIndexClassAssignedToAnyJob returning
	 * false.
	 */
	public String getJobsUsingIndexClass(IndexClass indexClass)
	{
		StringBuilder jobList = new StringBuilder();
		for(Job job : jobs)
		{
			if(job.usesIndexClass(indexClass))
			{
				if(jobList.length() > 0)
					jobList.append(", ");
				
				jobList.append(job.getName());
			}
		}
		
		return jobList.toString();
	}
	
	/**
	 * Goes through getAllIndexClasses, so a field type used only by a job's batch class still
	 * counts as used.
	 */
	public boolean isFieldTypeUsedbyAnyIndexClass(FieldType fieldType)
	{
		for(IndexClass indexClass : getAllIndexClasses())
			if(indexClass.usesFieldType(fieldType))
				return true;
			
		return false;
	}
	
	/**
	 * Despite the "is" name, returns the first form type that uses the profile, or null when none
	 * does.
	 */
	public FormType isRecognitionProfileUsedbyAnyFormType(RecognitionProfile rp)
	{
		for(FormType formType : getAllFormTypes())
		{
			if(formType.usesRecognitionProfile(rp))
				return formType;
		}
		
		return null;
	}
	
	public Job isRecognitionProfileUsedbyAnyJob(RecognitionProfile rp)
	{
		for(Job job : jobs)
		{
			if(job.usesRecognitionProfile(rp))
				return job;
		}
		
		return null;
	}
	
	/**
	 * Unlike isRecognitionProfileUsedbyAnyJob, asks each job only about its classification use of
	 * the profile.
	 */
	public Job isRecognitionProfileUsedbyAnyClassificationProject(RecognitionProfile rp)
	{
		for(Job job : jobs)
		{
			if(job.usesRecognitionProfileInClassification(rp))
				return job;
		}
		
		return null;
	}
	
	/**
	 * Walks every db action of every index class and returns the first action that uses the data
	 * source, or null.
	 */
	public DbAction isDataSourceUsedbyAnyDbAction(DataSourceDef ds)
	{
		for(IndexClass indexClass : getAllIndexClasses())
		{
			for(DbAction action : indexClass.getDbActions())
				if(action.usesDatasource(ds))
					return action;
		}
		
		return null;
	}
	
	public Job isScanProfileUsedbyAnyJob(ScanProfile profile)
	{
		for(Job job : jobs)
		{
			List allowedScanProfiles = job.getAllowedScanProfiles();
			// A job whose list of allowed scan profiles is null is treated as not using any
			// profile.
			if(allowedScanProfiles != null && allowedScanProfiles.contains(profile))
				return job;
		}
		
		return null;
	}
	
	/**
	 * Returns the job itself when the referencing class is a batch class, otherwise the document
	 * or folder class; returns null when nothing refers to the destination.
	 */
	public Object isReleaseDestinationUsedbyAnyObject(ReleaseDestination rd)
	{
		for(IndexClass indexClass : getAllIndexClasses())
		{
			if(indexClass.usesReleaseDestination(rd))
				return (indexClass instanceof BatchClass) ? ((BatchClass)indexClass).getJob() : indexClass;
		}
		
		return null;
	}
}
