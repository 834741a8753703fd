package com.briradex.engine.network;

import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * One request kept by NetManager until its response arrives. The auth and user types ride along so
 * the response branch knows what the request was signing in as.
 */
public class NetItem
{
	NetManager netManager;
	public NetIntent intent;
	public ISFSObject params;
	/**
	 * Key of this item in NetManager.items, and the "requestId" the server echoes back.
	 */
	public int requestId;
	/**
	 * Set by the caller after send, so they are null for every request that is not a login.
	 */
	public ConnectionManager.AuthType pendingAuthType;
	public ConnectionManager.UserType pendingUserType;

	NetItem(NetManager netManager, NetIntent intent, ISFSObject params, int requestId)
	{
		this.netManager = netManager;
		this.intent = intent;
		this.params = params;
		this.requestId = requestId;
	}

	public void finish()
	{
		// Removes the item; after this a late response with the same id finds nothing.
		netManager.forget(this);
	}
}
