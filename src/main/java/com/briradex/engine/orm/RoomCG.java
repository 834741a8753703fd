package com.briradex.engine.orm;

import com.briradex.engine.EngineController;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.UserVariable;

/**
 * A chat room: its users, as the SmartFox client's room lists them, and its last public messages.
 */
public class RoomCG {
	/**
	 * Messages beyond this count drop the oldest.
	 */
	static final int MAX_MESSAGES = 50;

	EngineController engine;
	String name;
	List<UserCG> users = new ArrayList<UserCG>();
	List<String> messages = new ArrayList<String>();
	int userCount;
	boolean syncScheduled;

	public RoomCG(EngineController engine, String name)
	{
		this.engine = engine;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public List<UserCG> getUsers()
	{
		return users;
	}

	/** Oldest first, "name: text". */
	public List<String> getMessages()
	{
		return messages;
	}

	public void addMessage(String message)
	{
		messages.add(message);
		// The 51st message makes the list 51 long, and removing index 0 brings it back to 50.
		if(messages.size() > MAX_MESSAGES) {
			messages.remove(0);
		}
	}

	public int getUserCount()
	{
		return userCount;
	}

	public void setUserCount(int userCount)
	{
		this.userCount = userCount;
	}

	/**
	 * Rebuilds the user list from the client's room, with each user's "uid", "x", "y" and "av"
	 * variables. A user without a uid is keyed by its negated session id so it cannot meet a real id.
	 */
	public void syncFull()
	{
		// Cleared first, even when the room is missing, so a missing room does not trigger a sync
		// on every frame.
		syncScheduled = false;
		Room room = engine.connectionManager.getSfsClient().getRoomByName(name);
		if(room == null) {
			return;
		}
		// Cleared only once the room is found; without a room the old list stays.
		users.clear();
		for(User sfsUser : room.getUserList()) {
			UserVariable uid = sfsUser.getVariable("uid");
			// For example, session id 12 with no uid becomes -12. getUser gives the shared
			// instance, so these updates reach every holder of that user.
			UserCG user = engine.initializer.getUser(uid != null && uid.getIntValue() != null ? uid.getIntValue() : -sfsUser.getId());
			user.setUsername(sfsUser.getName());
			user.x = position(sfsUser, "x");
			user.y = position(sfsUser, "y");
			if(sfsUser.containsVariable("av")) {
				user.updateAvatarInfo(String.valueOf(sfsUser.getVariable("av").getValue()), System.currentTimeMillis());
			}
			users.add(user);
		}
		// Replaces any count set through setUserCount with the number of users actually listed.
		userCount = users.size();
	}

	static float position(User user, String name)
	{
		UserVariable var = user.getVariable(name);
		// A missing or non-double variable gives 0.5, the middle of the stage.
		return var != null && var.getDoubleValue() != null ? var.getDoubleValue().floatValue() : 0.5f;
	}

	/** Syncs on the next frame the room is drawn, e.g. after events dropped while paused. */
	public void scheduleSyncFull()
	{
		syncScheduled = true;
	}

	public boolean isSyncScheduled()
	{
		return syncScheduled;
	}
}
