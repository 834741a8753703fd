/*
 * Turns app actions into SmartFox requests and drives the connect, login and room-join sequence.
 * Each extension request goes through send, which registers a NetItem under a fresh id, stamps
 * that id into the params and sends it; the item stays in items until finish or
 * onExtensionResponse removes it. onLifecycleEvent advances one step of the start each time it is
 * called, by the current ConnectionManager status, and onRoomJoinEvent ends that sequence with the
 * first screen transition. ConnectionManager.signOut empties items through clearAllIntents and
 * clears startTransitionDone, so the next join transitions again.
 */
package com.briradex.engine.network;

import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallThread;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import facebook.FacebookStandIn;
import sfs2x.client.entities.variables.SFSUserVariable;
import sfs2x.client.entities.variables.UserVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.PublicMessageRequest;
import sfs2x.client.requests.SetUserVariablesRequest;

/**
 * Sends requests to the server and keeps each as a NetItem until its response arrives. Extension
 * requests carry "requestId", which the server echoes, so DispatchHandler finds the item again.
 */
public class NetManager
{
	static final String ZONE = "Chat";
	static final String ENTRY_ROOM = "CGEntry";

	EngineController engine;
	/**
	 * Insertion order matters: getItem(String) scans the values, so it returns the oldest pending
	 * item for a command.
	 */
	Map<Integer, NetItem> items = new LinkedHashMap<Integer, NetItem>();
	/**
	 * Starts at 0 and only grows; clearAllIntents does not reset it, so a response to a cleared
	 * request does not match a newer item.
	 */
	int nextRequestId;
	/**
	 * Set by the first room join after start or sign out, so later joins skip the screen
	 * transition.
	 */
	boolean startTransitionDone;
	/**
	 * Set when a Facebook auth update is sent, cleared by setUpdateAuthFinished.
	 */
	boolean updateAuthPending;

	public NetManager(EngineController engine)
	{
		this.engine = engine;
	}

	/**
	 * Registers without sending. The first item gets requestId 0, the next 1. Used directly for
	 * JOINING_ROOM, a plain SmartFox request with no requestId in it.
	 */
	NetItem add(NetIntent intent, ISFSObject params)
	{
		NetItem item = new NetItem(this, intent, params, nextRequestId++);
		items.put(item.requestId, item);
		return item;
	}

	/**
	 * Removing an id that is not in the map leaves it unchanged.
	 */
	void forget(NetItem item)
	{
		items.remove(item.requestId);
	}

	/** Sends the extension request named by the intent; the item is kept until the response. */
	public NetItem send(NetIntent intent, ISFSObject params)
	{
		// params must not be null, since the requestId is written into it before sending.
		NetItem item = add(intent, params);
		// The server echoes this value, e.g. 7, and DispatchHandler looks the item up again with
		// getItem(7).
		params.putInt("requestId", item.requestId);
		SmartLog.log("NetManager send " + intent.getCmd() + " " + item.requestId);
		engine.connectionManager.getSfsClient().send(new ExtensionRequest(intent.getCmd(), params));
		return item;
	}

	/**
	 * Sends only the user's id as "uid"; user must not be null.
	 */
	NetItem sendForUser(NetIntent intent, UserCG user)
	{
		ISFSObject params = SFSObject.newInstance();
		params.putInt("uid", user.id);
		return send(intent, params);
	}

	public NetItem getItem(int requestId)
	{
		return items.get(requestId);
	}

	/**
	 * Finds items registered without a requestId, such as JOINING_ROOM; returns null when none is
	 * pending.
	 */
	public NetItem getItem(String cmd)
	{
		for(NetItem item : items.values()) {
			if(item.intent.getCmd().equals(cmd)) {
				return item;
			}
		}
		return null;
	}

	/** For commands the server pushes on its own, with no request behind them. */
	public NetIntent getIntentFromCmd(String cmd)
	{
		// Enum.valueOf needs the exact constant name; any other command is logged and gives null.
		try {
			return NetIntent.valueOf(cmd);
		} catch(IllegalArgumentException e) {
			SmartLog.log("NetManager unknown cmd " + cmd);
			return null;
		}
	}

	public void onExtensionResponse(NetItem item)
	{
		// A null item, from a response whose request was cleared or never kept, is skipped.
		if(item != null) {
			item.finish();
		}
	}

	public void clearAllIntents()
	{
		// Late responses to the dropped requests then find no item and are skipped by
		// onExtensionResponse.
		items.clear();
	}

	/**
	 * Drives the start: a connection logs in, a login joins the entry room. A stored email account
	 * logs in under its name; everyone else comes in as a guest.
	 */
	public void onLifecycleEvent()
	{
		ConnectionManager cm = engine.connectionManager;
		SmartLog.log("NetManager onLifecycleEvent " + cm.getStatus());
		// IN_A_ROOM and any other status fall to default and do nothing.
		switch(cm.getStatus()) {
			case DISCONNECTED:
			case CONNECTION_ERROR:
				cm.connect();
				break;
			case CONNECTED:
				if(cm.hasEmailCredentials()) {
					// A stored email account sends two things: a SmartFox login under its name and
					// password, and a LOGGING_IN_EXISTING extension request carrying the same
					// pair. The pending types on that item tell the response branch to sign in as
					// an official email user.
					cm.getSfsClient().send(new LoginRequest(cm.getUsername(), cm.getPassword(), ZONE, null));
					ISFSObject params = SFSObject.newInstance();
					params.putUtfString("un", cm.getUsername());
					params.putUtfString("pw", cm.getPassword());
					NetItem item = send(NetIntent.LOGGING_IN_EXISTING, params);
					item.pendingAuthType = ConnectionManager.AuthType.EMAIL;
					item.pendingUserType = ConnectionManager.UserType.OFFICIAL;
				} else {
					// The guest path clears id, name and password and saves GUEST before logging
					// in with an empty name and password; ConnectionManager.retrievedId later
					// takes the session's name and the server's id.
					cm.initAsGuest();
					cm.becomeGuest();
					cm.getSfsClient().send(new LoginRequest("", "", ZONE, null));
				}
				break;
			case LOGGED:
				// Kept with null params and no requestId, so onRoomJoinEvent finds it by its
				// command instead.
				add(NetIntent.JOINING_ROOM, null);
				cm.getSfsClient().send(new JoinRoomRequest(ENTRY_ROOM));
				break;
			default:
				break;
		}
	}

	public void onRoomJoinEvent()
	{
		// Closes the pending join, if there is one, before the start transition.
		NetItem item = getItem(NetIntent.JOINING_ROOM.getCmd());
		if(item != null) {
			item.finish();
		}
		if(!startTransitionDone) {
			startTransitionDone = true;
			// No screen yet means the app's first start; otherwise the join follows a sign out.
			if(engine.transitionManager.getCurrentScreen() == null) {
				engine.doStartTransition(false);
			} else {
				// back in after a sign out, which hid every fragment: entering HOME again reopens them
				engine.transitionManager.transitionTo(EngineController.EngineStateType.HOME, false);
			}
		}
	}

	/**
	 * Sent as doubles because RoomCG.position reads getDoubleValue; a user without these variables
	 * is placed at 0.5, 0.5.
	 */
	public void moveAvatar(float x, float y)
	{
		engine.connectionManager.getSfsClient().send(new SetUserVariablesRequest(Arrays.<UserVariable>asList(
				new SFSUserVariable("x", (double) x), new SFSUserVariable("y", (double) y))));
	}

	public void sendPublicMessage(String message)
	{
		engine.connectionManager.getSfsClient().send(new PublicMessageRequest(message));
	}

	/** A failed sign-up drops the entered password so it is not retried. */
	public void clearRegInfo()
	{
		engine.connectionManager.setPassword("");
	}

	public void facebookConnectedAccountFound(ISFSObject params)
	{
		userRequestsFacebookLink();
	}

	public void facebookConnectedNoAccountFound(ISFSObject params)
	{
		userRequestsFacebookLink();
	}

	/** The Facebook stand-in never has a session here, so the user is told that instead. */
	public void userRequestsFacebookLink()
	{
		// Without a session nothing is sent and updateAuthPending stays unchanged.
		if(!FacebookStandIn.hasSession()) {
			engine.alertManager.alert("Facebook sign-in is not available.");
			return;
		}
		ISFSObject params = SFSObject.newInstance();
		params.putUtfString("fb_token", FacebookStandIn.getAccessToken());
		// Set before sending, so it is already true while the request is pending.
		updateAuthPending = true;
		send(NetIntent.UPDATING_AUTH_FACEBOOK, params);
	}

	public void setUpdateAuthFinished()
	{
		updateAuthPending = false;
	}

	/**
	 * Asks for the signed-in user's own groups, through the self user's id.
	 */
	public void getFavoriteRoomGroups()
	{
		sendForUser(NetIntent.GETTING_FAVORITE_ROOM_GROUPS, engine.initializer.getSelf());
	}

	public void getProfileInfo(UserCG user, boolean waiting)
	{
		sendForUser(NetIntent.GETTING_PROFILE_INFO, user);
	}

	public void addFriend(UserCG user, boolean waiting)
	{
		sendForUser(NetIntent.ADDING_FRIEND, user);
	}

	public void removeFriend(UserCG user, boolean waiting)
	{
		sendForUser(NetIntent.REMOVING_FRIEND, user);
	}

	public void getFriends(UserCG user, boolean waiting)
	{
		sendForUser(NetIntent.GETTING_FRIENDS, user);
	}

	public void getBlocked(UserCG user, boolean waiting)
	{
		sendForUser(NetIntent.GETTING_BLOCKED, user);
	}

	/**
	 * The "fav" flag is true to like the user and false to stop liking.
	 */
	public void updateLikingUser(UserCG user, boolean like)
	{
		ISFSObject params = SFSObject.newInstance();
		params.putInt("uid", user.id);
		params.putBool("fav", like);
		send(NetIntent.UPDATE_USER_LIKING, params);
	}

	public void setAboutUser(String about)
	{
		ISFSObject params = SFSObject.newInstance();
		params.putUtfString("msg", about);
		send(NetIntent.SETTING_ABOUT, params);
	}

	public void reportUser(UserCG user)
	{
		sendForUser(NetIntent.REPORTING_USER, user);
	}

	public void reportPost(WallPost post)
	{
		send(NetIntent.REPORTING_POST, postParams(post));
	}

	/**
	 * Paging window: "start" is the first entry and "count" is how many entries to return.
	 */
	public void getFeed(int start, int count)
	{
		ISFSObject params = SFSObject.newInstance();
		params.putInt("start", start);
		params.putInt("count", count);
		send(NetIntent.GETTING_FEED, params);
	}

	/** Deletes the whole feed, or the entries about one thread, post or response (-1: none). */
	public void deleteFeed(boolean all, int threadId, int postId, int responseId)
	{
		ISFSObject params = SFSObject.newInstance();
		params.putBool("all", all);
		params.putInt("tid", threadId);
		params.putInt("pid", postId);
		params.putInt("rid", responseId);
		send(NetIntent.DELETING_FEED, params);
	}

	public void getTopThreadPosts(WallThread thread)
	{
		getThread(NetIntent.GETTING_TOP_THREAD_POSTS, thread.getId());
	}

	public void getBasicThread(int threadId)
	{
		getThread(NetIntent.GETTING_BASIC_THREAD, threadId);
	}

	/**
	 * Both thread requests send only the thread id as "tid" and differ only in the command.
	 */
	void getThread(NetIntent intent, int threadId)
	{
		ISFSObject params = SFSObject.newInstance();
		params.putInt("tid", threadId);
		send(intent, params);
	}

	public void getPostReplies(WallPost post)
	{
		send(NetIntent.GETTING_POST_REPLIES, postParams(post));
	}

	public void setFavoritePost(WallPost post, boolean favorite, boolean waiting, boolean notify)
	{
		ISFSObject params = postParams(post);
		params.putBool("fav", favorite);
		send(NetIntent.UPDATING_LIKED_POSTS, params);
	}

	public void submitWallPost(WallThread thread, String content)
	{
		ISFSObject params = SFSObject.newInstance();
		params.putInt("tid", thread.getId());
		params.putUtfString("msg", content);
		send(NetIntent.SUBMITTING_WALL_POST, params);
	}

	public void submitWallThread(String name, String content)
	{
		ISFSObject params = SFSObject.newInstance();
		params.putUtfString("name", name);
		params.putUtfString("msg", content);
		send(NetIntent.SUBMITTING_WALL_THREAD, params);
	}

	public void submitWallResponse(WallPost post, String content)
	{
		ISFSObject params = postParams(post);
		params.putUtfString("msg", content);
		send(NetIntent.SUBMITTING_WALL_RESPONSE, params);
	}

	/**
	 * The post's thread must be set, since its id becomes "tid" next to the post's "pid".
	 */
	ISFSObject postParams(WallPost post)
	{
		ISFSObject params = SFSObject.newInstance();
		params.putInt("tid", post.getThread().getId());
		params.putInt("pid", post.getId());
		return params;
	}

	public void sendPrivateMessage(UserCG user, String message)
	{
		ISFSObject params = SFSObject.newInstance();
		params.putInt("uid", user.id);
		params.putUtfString("msg", message);
		// The waiting overlay starts before the request goes out.
		engine.startWaitingOverlay();
		send(NetIntent.SENDING_PRIVATE_MESSAGE, params);
	}

	public void getPrivateMessageThread(UserCG user)
	{
		sendForUser(NetIntent.GETTING_PRIVATE_MESSAGE_THREAD, user);
	}

	public void getPrivateMessagesOverview()
	{
		send(NetIntent.GETTING_PRIVATE_MESSAGES_OVERVIEW, SFSObject.newInstance());
	}

	public void deleteCorrespondenceHistory(UserCG user)
	{
		// Same order as sendPrivateMessage: overlay first, then the request.
		engine.startWaitingOverlay();
		sendForUser(NetIntent.DELETING_CORRESPONDENCE_HISTORY, user);
	}
}
