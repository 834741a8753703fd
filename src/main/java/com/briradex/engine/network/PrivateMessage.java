/*
 * A private message as its sender and text; the class has no setters, so neither field changes
 * after construction.
 */
package com.briradex.engine.network;

import com.briradex.engine.orm.UserCG;

public class PrivateMessage
{
	UserCG fromUser;
	String message;

	public PrivateMessage(UserCG fromUser, String message)
	{
		this.fromUser = fromUser;
		this.message = message;
	}

	public UserCG getFromUser()
	{
		return fromUser;
	}

	public String getMessage()
	{
		return message;
	}
}
