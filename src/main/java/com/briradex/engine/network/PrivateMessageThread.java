/*
 * Holds one other user and a message list; getMessages hands out the list itself, so changes
 * through it show in the thread. eraseMessagesLocally only empties that list and sends no request.
 */
package com.briradex.engine.network;

import com.briradex.engine.orm.UserCG;

import java.util.ArrayList;
import java.util.List;

/** The correspondence with one other user, oldest message first. */
public class PrivateMessageThread
{
	UserCG otherUser;
	List<PrivateMessage> messages = new ArrayList<PrivateMessage>();

	public PrivateMessageThread(UserCG otherUser)
	{
		this.otherUser = otherUser;
	}

	public UserCG getOtherUser()
	{
		return otherUser;
	}

	public List<PrivateMessage> getMessages()
	{
		return messages;
	}

	public void eraseMessagesLocally()
	{
		messages.clear();
	}
}
