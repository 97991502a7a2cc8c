/*
 * Gives workflow calls an identity to run under: a shared system-wide context, or a per-user
 * context that carries the user and host.
 */
package com.miriria.workflow;

import com.miriria.tc.model.object.IUser;

import scanclient.model.auth.User;
import scanclient.tc.model.objectimpl.TCObject;

import daltetec.model.workflow.SystemSecurityContext;
import daltetec.model.workflow.UserSecurityContext;

public abstract class SecurityContext {

	public static final SecurityContext SYSTEM_SECURITY_CONTEXT = SystemSecurityContext.INSTANCE;

	protected SecurityContext() {
	}

	/**
	 * The user must be a TCObject whose wrapped object is a User. Any other implementation fails
	 * with ClassCastException.
	 */
	public static SecurityContext forUser(IUser user, String host) {
		return new UserSecurityContext((User) ((TCObject) user).getWrappedObject(), host);
	}
}
