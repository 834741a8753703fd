package com.briradex.engine.network;

/** A push notification to another user, filled by DispatchHandler.setPushEndpoint. */
public class PushMessage
{
	/**
	 * Plain fields with no defaults, so any field left unset is null.
	 */
	public String message;
	public String title;
	public String toUserAdmRegId;
	public String toUserGcmRegId;
	public String toUserMessagingPlatform;
}
