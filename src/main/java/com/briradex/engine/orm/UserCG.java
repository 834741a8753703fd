/*
 * Keeps one user's profile fields, friend and blocked lists, favorite room groups and room
 * position, updated from server ISFSObjects. A profile field changes only when its key is present.
 * Lists are rebuilt from numbered keys ("fr_uid_0", "fr_uid_1", ...) up to the first missing
 * index. Friends come from Initializer.getUser, so setting isFriend on them changes the shared
 * instance every other holder sees.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.Avatar;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A user as the app knows it: one instance per id (Initializer.getUser), filled from profile,
 * friends and room data as they arrive.
 */
public class UserCG {
	public enum Status { ONLINE, OFFLINE }

	EngineController engine;
	public int id;
	public String username = "";
	public String about = "";
	public Avatar avatar;
	public boolean isFriend;
	public List<UserCG> friends = new ArrayList<UserCG>();
	public List<UserCG> blocked = new ArrayList<UserCG>();
	public List<String> favoriteRoomGroups = new ArrayList<String>();
	// position in the room's stage, 0..1 each way, from the user variables "x" and "y"
	public float x = 0.5f;
	public float y = 0.5f;
	int likeCount;
	int friendCount;
	Status status = Status.OFFLINE;

	public UserCG(EngineController engine, int id)
	{
		this.engine = engine;
		this.id = id;
		// Each user owns its Avatar, which updateAvatarInfo fills.
		avatar = new Avatar(engine);
	}

	public int getLikeCount()
	{
		return likeCount;
	}

	public int getFriendCount()
	{
		return friendCount;
	}

	public Status getStatus()
	{
		return status;
	}

	public void setIsFriend(boolean isFriend)
	{
		this.isFriend = isFriend;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public void updateAvatarInfo(ISFSObject params)
	{
		if(params.containsKey("av")) {
			updateAvatarInfo(params.getUtfString("av"), System.currentTimeMillis());
		}
	}

	public void updateAvatarInfo(String avatarInfo, long millis)
	{
		avatar.setInfo(avatarInfo);
	}

	/**
	 * Keys that are absent keep their old values, e.g. a packet with only "likes": 3 changes
	 * likeCount alone; "online" false sets OFFLINE.
	 */
	public void updateProfileInfo(ISFSObject params)
	{
		if(params.containsKey("un")) {
			username = params.getUtfString("un");
		}
		if(params.containsKey("about")) {
			about = params.getUtfString("about");
		}
		if(params.containsKey("likes")) {
			likeCount = params.getInt("likes");
		}
		if(params.containsKey("friends")) {
			friendCount = params.getInt("friends");
		}
		if(params.containsKey("online")) {
			status = params.getBool("online") ? Status.ONLINE : Status.OFFLINE;
		}
	}

	/** This user's friends; each of them is marked a friend, and those dropped from the list not. */
	public void updateFriends(ISFSObject params)
	{
		for(UserCG friend : friends) {
			friend.isFriend = false;
		}
		friends.clear();
		// The first missing index ends the list: with fr_uid_0, fr_uid_1 and fr_uid_3 present, the
		// loop stops at 2 and never reads index 3.
		for(int i = 0; params.containsKey("fr_uid_" + i); i++) {
			UserCG friend = engine.initializer.getUser(params, "fr_uid_" + i, "fr_un_" + i);
			if(params.containsKey("fr_av_" + i)) {
				friend.updateAvatarInfo(params.getUtfString("fr_av_" + i), System.currentTimeMillis());
			}
			friend.isFriend = true;
			friends.add(friend);
		}
	}

	public void updateBlocked(ISFSObject params)
	{
		blocked.clear();
		// Same numbered-key scan as the friends list, but blocked users get no flag set on them.
		for(int i = 0; params.containsKey("bl_uid_" + i); i++) {
			blocked.add(engine.initializer.getUser(params, "bl_uid_" + i, "bl_un_" + i));
		}
	}

	public void updateFavoriteRoomGroups(ISFSObject params)
	{
		favoriteRoomGroups.clear();
		for(int i = 0; params.containsKey("frg_" + i); i++) {
			favoriteRoomGroups.add(params.getUtfString("frg_" + i));
		}
	}
}
