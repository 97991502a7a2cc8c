/*
 * Global permission singleton described as Create Global Announcement; AdminPermission implies it
 * by default, and CreateGroupAnnouncementPermission lists it in its own impliedBy.
 */
package scanclient.model.auth.perm;

public class CreateGlobalAnnouncementPermission
	extends GlobalPermission
{
	private static final long serialVersionUID = -3674502992004366313L;

	public static final CreateGlobalAnnouncementPermission INSTANCE = new CreateGlobalAnnouncementPermission();

	CreateGlobalAnnouncementPermission()
	{

		setDescription("Create Global Announcement");
	}
}
