/*
 * Global permission singleton described as Create Group Announcement, implied both by
 * AdminPermission and by CreateGlobalAnnouncementPermission.
 */
package scanclient.model.auth.perm;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CreateGroupAnnouncementPermission
	extends GlobalPermission
{
	private static final long serialVersionUID = -3479917246592012785L;

	public static final CreateGroupAnnouncementPermission INSTANCE = new CreateGroupAnnouncementPermission();

	CreateGroupAnnouncementPermission()
	{

		setDescription("Create Group Announcement");
	}


	/**
	 * If a {@link CreateGlobalAnnouncementPermission} is held,
	 * also a {@link CreateGroupAnnouncementPermission} is implied held.
	 */
	@Override
	public Set<? extends GlobalPermission> impliedBy()
	{
		// Copies the inherited set, which holds AdminPermission, so the add below leaves the
		// parent's result untouched and the result has two entries.
		Set<GlobalPermission> s = new HashSet<GlobalPermission>(super.impliedBy());
		s.add(CreateGlobalAnnouncementPermission.INSTANCE);
		// Each call builds a fresh set and returns it read-only.
		return Collections.unmodifiableSet(s);
	}

}
