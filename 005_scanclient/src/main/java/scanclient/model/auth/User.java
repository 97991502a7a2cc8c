/*
 * Holds one account's login data, profile fields, group memberships and authenticator binding, and
 * answers the client's authorization questions from them. Each permission check asks the account's
 * groups: global flags go through hasGlobalPermission, and permission sets go through
 * hasAccessPermissions, which succeeds when any one group accepts the whole set. Workflow checks
 * in canIndex and canOpen build the permission set for a job, an activity and a step, then reuse
 * those two primitives. The rest covers XStream setup, an MD5 hex helper, copies that get their
 * own group set, and a field-by-field comparison.
 */
package scanclient.model.auth;

import com.miriria.workflow.BranchingStep;
import com.thoughtworks.xstream.XStream;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import scanclient.comm.BatchInfo;
import scanclient.model.AbstractVersionedEntity;
import scanclient.model.Batch;
import scanclient.model.IDeletable;
import scanclient.model.auth.perm.AccessPermission;
import scanclient.model.auth.perm.ActivityPermission;
import scanclient.model.auth.perm.AdminJobsPermission;
import scanclient.model.auth.perm.AdminPermission;
import scanclient.model.auth.perm.AdminUsersPermission;
import scanclient.model.auth.perm.BatchManagerPermission;
import scanclient.model.auth.perm.CreateGlobalAnnouncementPermission;
import scanclient.model.auth.perm.CreateGroupAnnouncementPermission;
import scanclient.model.auth.perm.GlobalPermission;
import scanclient.model.auth.perm.JobPermission;
import scanclient.model.auth.perm.ObjectPermission;
import scanclient.model.auth.perm.OverrideJobScanImageModePermission;
import scanclient.model.auth.perm.OverrideJobScanPageModePermission;
import scanclient.model.auth.perm.OverrideJobScanProfilePermission;
import scanclient.model.auth.perm.OverrideJobScanResolutionPermission;
import scanclient.model.auth.perm.OwnBatchesPermission;
import scanclient.model.auth.perm.Permission;
import scanclient.model.auth.perm.PrivateBatchesOfOthersPermission;
import scanclient.model.auth.perm.WorkOfflinePermission;
import scanclient.model.notification.Announcement;

import daltetec.model.workflow.BranchingStepImpl;
import daltetec.model.workflow.LinearStepImpl;
import daltetec.model.workflow.StepImpl;
import daltetec.model.workflow.WorkflowUtils;

public class User extends AbstractVersionedEntity implements IDeletable {

	private static final long serialVersionUID = -6072936051582826876L;

	/**
	 * Activity ids that canOpen accepts; a batch whose current activity is outside this set is
	 * never opened by the client.
	 */
	private static final Set<String> CLIENT_ACTIVITIES;
	
	public static final User TESTUSER = new User();

	public static final String SYSTEM_AUTHENTICATOR 
		= "SystemAuthenticator";

	public static final String CLIENT_COMPONENT_AUTHENTICATOR 
		= "ClientComponentAuthenticator";

	public static final String CLIENT_COMPONENT_GROUP
		= "__ITClientComponents__";

	public static final String EXTERNAL_AUTHENTICATOR 
		= "AuthenticationService";

	static {
		Set<String> set = new HashSet<String>(4);
		set.add("com.miriria.batch.create");
		set.add("com.miriria.scan");
		set.add("com.miriria.index");
		CLIENT_ACTIVITIES = Collections.unmodifiableSet(set);
	}
	
	private String authenticator;
	/**
	 * Transient, so Java serialization leaves it null on a deserialized copy and it must be set
	 * again after loading.
	 */
	private transient AuthenticatorBase authenticatorMatcher = null;

	private String userName = "";
	private String password = "";
	private String name = "";
	private String description = "";
	private String email = "";
	private boolean active = true;
	private boolean deleted = false;

	private Set<Group> groups = new HashSet<Group>();
	
	protected LicenseGroup licenseGroup = null;		
	protected Group primaryGroup = null;

	// --- Utility Methods ---

	public boolean hasGlobalPermission(GlobalPermission perm) {
		if (getGroups() == null) {
			return false;
		}

		for (Group group : getGroups()) {
			if (group.hasGlobalPermission(perm)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Collects ids only from permissions whose runtime class equals permClass exactly, so
	 * subclasses of permClass are not counted; for example two groups holding job permissions for
	 * ids 5 and 7 give {5, 7}. Admins skip the group scan altogether.
	 */
	public <P extends ObjectPermission> Set<Long> getPermittedObjectIds(
			Class<P> permClass) {

		if (permClass == null) {
			throw new NullPointerException("null permClass");
		}

		Set<Long> objectIds = new HashSet<Long>();

		if (isAdmin()) {
			// admin: id 0 stands for all objects
			objectIds.add(0L);
		} else {
			for (Group group : getGroups()) {
				for (Permission perm : group.getPermissions()) {
					if (perm.getClass().equals(permClass)) {
						objectIds.add(((ObjectPermission) perm).getObjectId());
					}
				}
			}
		}

		return objectIds;
	}

	/**
	 * Groups object ids by each permission's concrete class across all groups, e.g. two groups
	 * with job ids 3 and 3 give one entry mapping that class to {3}. Unlike getPermittedObjectIds
	 * there is no admin shortcut here.
	 */
	public Map<Class<? extends ObjectPermission>, Set<Long>> getAllObjectPermissions() {
		Map<Class<? extends ObjectPermission>, Set<Long>> map 
		= new HashMap<Class<? extends ObjectPermission>, Set<Long>>();

		for (Group group : getGroups()) {
			for (Permission perm : group.getPermissions()) {
				if (perm instanceof ObjectPermission) {
					ObjectPermission op = (ObjectPermission) perm;
					Set<Long> ids = map.get(op.getClass());
					if (ids == null) {
						ids = new HashSet<Long>();
						map.put(op.getClass(), ids);
					}
					ids.add(op.getObjectId());
				}
			}
		}

		return map;
	}

	/**
	 * With onlyLinearSteps set, any step that is not linear (including a missing current step) is
	 * rejected at once.
	 */
	public boolean canIndex(Batch batch, boolean onlyLinearSteps) {
		if (batch == null) {
			return false;
		}

		// check step
		StepImpl currStep = WorkflowUtils.getCurrentStep(batch, false);

		if (onlyLinearSteps && !(currStep instanceof LinearStepImpl)) {
			return false;
		}

		if (currStep instanceof LinearStepImpl) {
			// Looks forward from the current linear step for the next index step; if none is found
			// the method falls through to false.
			StepImpl indexStep = WorkflowUtils.findNextLinearIndexStep(
					batch.getJob().getWorkflow(), 
					(LinearStepImpl) currStep);
			if (indexStep != null) {
				return hasAccessToStep(indexStep, batch.getJob().getInstanceId());
			}
		} else if (currStep instanceof BranchingStepImpl) {

			BranchingStepImpl branchingStep = (BranchingStepImpl) currStep;

			// allow when current step already is an index step
			// or one of the next steps requires index step
			if (WorkflowUtils.isIndexStep(branchingStep)) {
				// Being on an index step is enough here; no job or activity permission is checked
				// for it.
				return true;
			}

			// Only branches leading to an index step matter; the first such branch the user can
			// access decides true.
			for (BranchingStep.Branch branch : branchingStep.getBranches()) {
				if (!WorkflowUtils.isIndexStep((StepImpl) branch.getStep())) {
					continue;
				}

				if (hasAccessToStep((StepImpl) branch.getStep(), batch.getJob().getInstanceId())) {
					return true;
				}
			}
		}

		// no permission
		return false;
	}

	public boolean canOpen(BatchInfo info) {
		// New batches are rejected before any other check, so a null or new info never reaches the
		// permission lookups.
		if (info == null || info.isNewBatch()) {
			return false;
		}
		// only unlocked batches in one of the client activities can be opened
		if(null == info.getStepState() || info.isLocked() || info.getActivity() == null || !CLIENT_ACTIVITIES.contains(info.getActivity())){
			return false;
		}

		// A set, so a step permission equal to the job or activity permission is counted once.
		Set<AccessPermission> requiredPerms = new HashSet<AccessPermission>();

		// job
		requiredPerms.add(new JobPermission(info.getJobInstanceId()));

		// activity
		requiredPerms.add(ActivityPermission.getPermissionForActivity(info.getActivity()));

		// current step custom permission
		requiredPerms.addAll(info.getCurrentStepPermissions());

		if (!hasAccessPermissions(requiredPerms.toArray(new AccessPermission[requiredPerms.size()]))) {
			return false;
		} else if (info.isPrivat() && info.getCreateUserId() != getId()
				&& !hasGlobalPermission(PrivateBatchesOfOthersPermission.INSTANCE)) {
			return false;
		}

		return true;
	}

	/**
	 * The whole array goes to each group separately; the result is true as soon as one group
	 * accepts it, and false when groups is null or empty.
	 */
	public boolean hasAccessPermissions(AccessPermission... permissions) {
		if (getGroups() == null) {
			return false;
		}

		for (Group group : getGroups()) {
			if (group.hasAccessPermissions(permissions)) {
				return true;
			}
		}

		return false;
	}

	public boolean hasAccessToStep(StepImpl step, long jobId) {
		// Required set for a step is its custom permissions plus the job and the step's activity
		// permission, handed over as one array.
		Set<AccessPermission> perms = new HashSet<AccessPermission>(step.getCustomPermissions());
		perms.add(new JobPermission(jobId));
		perms.add(ActivityPermission.getPermissionForActivity(step.getActivity()));
		List<AccessPermission> permissions = new ArrayList<AccessPermission>(perms);

		return hasAccessPermissions(permissions.toArray(new AccessPermission[perms.size()]));
	}

	public boolean hasAccessToPrivateBatchesOfOtherUsers() {
		return hasGlobalPermission(PrivateBatchesOfOthersPermission.INSTANCE);
	}

	public boolean hasAccessToBatchManager() {
		return hasAccessPermissions(BatchManagerPermission.INSTANCE);
	}
	
	public boolean hasAccessToBatchManagerForJob(long jobId) {
		// Admins pass without any batch-manager permission.
		if (isAdmin()) {
			return true;
		}

		if (!hasAccessPermissions(BatchManagerPermission.INSTANCE)) {
			return false;
		}

		// allowed to view all jobs or job with specific id
		return hasAccessPermissions(JobPermission.INSTANCE_ALL_JOBS)
				|| hasAccessPermissions(new JobPermission(jobId));
	}

	public boolean isAdmin() {
		return hasGlobalPermission(AdminPermission.INSTANCE);
	}

	public boolean isUserAdministrator() {
		return hasGlobalPermission(AdminUsersPermission.INSTANCE);
	}

	public boolean isJobAdministrator() {
		return hasAccessPermissions(AdminJobsPermission.INSTANCE);
	}

	public boolean isGlobalJobAdministrator() {
		// Both permissions travel in one call, so one group must accept the pair together.
		return hasAccessPermissions(
				AdminJobsPermission.INSTANCE, 
				JobPermission.INSTANCE_ALL_JOBS);
	}
	
	public boolean isJobAdministratorForJob(long jobId) {
		return hasAccessPermissions(
				AdminJobsPermission.INSTANCE, 
				new JobPermission(jobId));
	}

	public boolean canDeleteOwnBatches() {
		return hasGlobalPermission(OwnBatchesPermission.INSTANCE);
	}

	/**
	 * Each flag needs its own permission: global=false, forAllGroups=true passes with only the
	 * group announcement permission, while both flags false always give false.
	 */
	public boolean canCreateAnnouncement(boolean global, boolean forAllGroups) {
		if (global && hasGlobalPermission(CreateGlobalAnnouncementPermission.INSTANCE)) {
			return true;
		}

		if (forAllGroups && hasGlobalPermission(CreateGroupAnnouncementPermission.INSTANCE)) {
			return true;
		}

		return false;
	}

	/**
	 * The global permission allows deleting any announcement; otherwise the group permission plus
	 * membership in every target group is needed, and an announcement with no target groups passes
	 * containsAll.
	 */
	public boolean canDeleteAnnouncement(Announcement a) {
		if (hasGlobalPermission(CreateGlobalAnnouncementPermission.INSTANCE)) {
			return true;
		} else if (!hasGlobalPermission(CreateGroupAnnouncementPermission.INSTANCE)) {
			return false;
		} 
		
		return (getGroups() != null
				&& getGroups().containsAll(a.getTargetGroups()));
	}

	public boolean canOverrideJobScanProfile() {
		return hasGlobalPermission(OverrideJobScanProfilePermission.INSTANCE);
	}

	public boolean canOverrideJobScanImageMode() {
		return hasGlobalPermission(OverrideJobScanImageModePermission.INSTANCE);
	}

	public boolean canOverrideJobScanPageMode() {
		return hasGlobalPermission(OverrideJobScanPageModePermission.INSTANCE);
	}

	public boolean canOverrideJobScanResolution() {
		return hasGlobalPermission(OverrideJobScanResolutionPermission.INSTANCE);
	}

	public boolean canWorkOffline() {
		return hasGlobalPermission(WorkOfflinePermission.INSTANCE);
	}

	public boolean canUseUnlicensedMode() {
		// Admins and user administrators pass outright; others need job-admin and batch-manager
		// permissions accepted together by one group.
		if (isAdmin() || isUserAdministrator()) {
			return true;
		}

		return hasAccessPermissions(
				AdminJobsPermission.INSTANCE, 
				BatchManagerPermission.INSTANCE);
	}

	public static XStream getXStream() {
		XStream i = new XStream();

		// With NO_REFERENCES every repeated object is written out in full and a cyclic object
		// graph cannot be serialized.
		i.setMode(XStream.NO_REFERENCES);
		i.alias("user", User.class);
		return i;
	}

	/**
	 * Encodes the input as ISO-8859-1, hashes it with MD5 and returns the 16 digest bytes as 32
	 * lowercase hex characters.
	 */
	public static String md5(String input) {
		try {
			// Calculate MD5
			MessageDigest mdigest = MessageDigest.getInstance("MD5");
			mdigest.reset();
			mdigest.update(input.getBytes("ISO-8859-1"));
			byte[] digest = mdigest.digest();
			StringBuffer hexString = new StringBuffer();

			for (int i = 0; i < digest.length; i++) {
				// Masking with 0xFF turns a negative byte into 0 to 255 and %02x keeps the leading
				// zero, so byte -1 becomes "ff" and byte 10 becomes "0a".
				hexString.append(String.format("%02x", 0xFF & digest[i]));
			}
			return hexString.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return input;
		}
	}

	@Override
	public String toString() {
		// A user name "scan1" with name "Scanner" gives "scan1 (Scanner)"; an empty or null name
		// gives just "scan1".
		String name = getName();
		if (name == null || name.isEmpty()) {
			return getUserName();
		}

		return getUserName() + " (" + name + ")";
	}

	// --- Enhanced Methods ---

	@Override
	public User clone() {
		User newUser = (User) super.clone();
		// Gives the copy its own set so adding or removing groups on it leaves this user
		// unchanged; the Group objects themselves are shared.
		newUser.groups = new HashSet<Group>(groups);
		return newUser;
	}

	@Override
	public User backup() {
		User backUp = (User) super.backup();
		// Same set separation as clone, so later edits to this user's groups do not change the
		// backup.
		backUp.groups = new HashSet<Group>(groups);
		return backUp;
	}

	// --- Getter / Setter ---

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public boolean isDeleted() {
		return deleted;
	}

	@Override
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFullUserName() {
		// Users of the system authenticator, or with none, keep the plain name; otherwise
		// "AuthenticationService" and "scan1" become "AuthenticationService/scan1".
		if (authenticator == null || authenticator.equals(User.SYSTEM_AUTHENTICATOR))
			return userName;
		return authenticator + "/" + userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Set<Group> getGroups() {
		return groups;
	}

	public void setGroups(Set<Group> groups) {
		this.groups = groups;
	}

	public boolean isMemberOfGroup(Group group) {
		// Membership relies on Group's equals and hashCode through the set lookup.
		return groups.contains(group);
	}

	public LicenseGroup getLicenseGroup() {
		return licenseGroup;
	}

	public void setLicenseGroup(LicenseGroup licenseGroup) {
		this.licenseGroup = licenseGroup;
	}
	
	public Group getPrimaryGroup() {
		return primaryGroup;
	}

	public void setPrimaryGroup(Group primaryGroup) {
		this.primaryGroup = primaryGroup;
	}

	public String getAuthenticator() {
		return authenticator;
	}

	public void setAuthenticator(String authenticator) {
		this.authenticator = authenticator;
	}

	public AuthenticatorBase getAuthenticatorMatcher() {
		return authenticatorMatcher;
	}

	public void setAuthenticatorMatcher(AuthenticatorBase authenticatorMatcher) {
		this.authenticatorMatcher = authenticatorMatcher;
	}

	/**
	 * Compares every field of this class, password and transient matcher included, treating two
	 * nulls as equal; id and version fields of the superclass are not compared.
	 */
	public boolean equalsWithUser(User user){
		if(user == null)
			return false;

		if(authenticator == null)
		{
			if(user.authenticator != null)
				return false;
		}
		else if(!authenticator.equals(user.authenticator))
			return false;

		// Same reference (including both null) passes; a null here against a non-null there fails
		// before equals is called.
		if(authenticatorMatcher == user.authenticatorMatcher){
			//pass
		}
		else if(authenticatorMatcher == null)
			return false;
		else if(!authenticatorMatcher.equals(user.authenticatorMatcher))
			return false;


		if(userName == null)
		{
			if(user.userName != null)
				return false;
		}
		else if(!userName.equals(user.userName))
			return false;

		if(password == null)
		{
			if(user.password != null)
				return false;
		}
		else if(!password.equals(user.password))
			return false;


		if(name == null)
		{
			if(user.name != null)
				return false;
		}
		else if(!name.equals(user.name))
			return false;


		if(description == null)
		{
			if(user.description != null)
				return false;
		}
		else if(!description.equals(user.description))
			return false;


		if(email == null)
		{
			if(user.email != null)
				return false;
		}
		else if(!email.equals(user.email))
			return false;


		if(active !=  user.active)
			return false;


		if(deleted !=  user.deleted)
			return false;


		// Group sets are compared with Set equality, so membership matters and iteration order
		// does not.
		if(groups == user.groups){
			//pass
		}
		else if(groups == null){
			return false;
		}
		else if(!groups.equals(user.groups)){
			return false;
		}


		if(licenseGroup == user.licenseGroup){
			//pass
		}
		else if(licenseGroup == null){
			return false;
		}
		else if(!licenseGroup.equals(user.licenseGroup)){
			return false;
		}



		if(primaryGroup == user.primaryGroup){
			//pass
		}
		else if(primaryGroup == null){
			return false;
		}
		else if(!primaryGroup.equals(user.primaryGroup)){
			return false;
		}

		return true;
	}
}
