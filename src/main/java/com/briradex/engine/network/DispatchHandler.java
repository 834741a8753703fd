/*
 * Routes SmartFoxServer client events to the engine's managers. dispatch switches on the event
 * type string to update the connection status, notify the net manager of lifecycle changes, and
 * pass room and message events to the room manager, while extension responses go to
 * onExtensionResponse. That method works out which pending request (a NetItem and its NetIntent) a
 * response answers, first by the requestId parameter and otherwise by the cmd argument, then runs
 * that intent's handler and hands the item back to the net manager. attemptIDSync reconciles the
 * locally stored user id with the "uid" user variable in whichever direction is missing, and
 * setPushEndpoint fills a PushMessage's recipient fields from a response object.
 */
package com.briradex.engine.network;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.UserCG;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.SFSUserVariable;

/**
 * Each instance is bound to one EngineController and reads its managers on every call, so those
 * engine fields must be populated before any event arrives here.
 */
public class DispatchHandler
{
	
	/**
	 * Wall-clock milliseconds of the last successful wall post submission, stamped in
	 * onExtensionResponse.
	 */
	long lastPostSubmit;
	/**
	 * Owning engine; every manager the handlers touch is reached through it.
	 */
	EngineController engine;
	
	public DispatchHandler(EngineController engine)
	{
		this.engine = engine;
	}

	public void init()
	{
		
	}
	
	/**
	 * Handles one client event. If the event's arguments carry a cmd, it is first looked up in the
	 * net manager. errorMessage and errorCode are read once here and shared by the branches below.
	 * Exactly one branch runs per event type. Type names are compared case-insensitively, except
	 * userVariablesUpdate, which needs an exact match.
	 */
	public void dispatch( BaseEvent event)
	{
		ConnectionManager cm = engine.connectionManager;
		//
		// Login/logout/connection/room events
		//
		
		String errorMessage = "";
		
		String cmd = "";
	
		try
		{
			// When the arguments have no cmd, get yields null and toString throws; the empty catch
			// keeps cmd as the empty string.
			cmd = event.getArguments().get("cmd").toString();
		}
		catch(Exception e)
		{
			
		}
		
		if(cmd.length() > 0)
		{
			SmartLog.log("dispatch item cmd: "+cmd);
			// dispatch does not use the returned item.
			engine.netManager.getItem(cmd);
		}
		
		// This is read for every event type, but only the roomJoinError branch uses it, to recover
		// the room name.
		errorMessage = (String)event.getArguments().get("errorMessage");
		// Defaults to 1 when the argument is missing or is not a Short, because the failed
		// unboxing or cast is caught. The loginError branch treats this default like any code
		// other than 6.
		short errorCode = 1;
		try
		{
			errorCode = (Short)event.getArguments().get("errorCode");
		}
		catch(Exception e)
		{
			
		}
		
		if(event.getType().equals("userVariablesUpdate"))
		{
			// Any user variable change triggers a full resync of the current room rather than a
			// per-variable update.
			engine.roomManager.getCurrentRoom().syncFull();
		}
		else if(event.getType().equalsIgnoreCase("connection"))
		{
			if( event.getArguments().get("success").equals(true) )
			{
				// The status is updated before the net manager is notified, so any status check
				// inside onLifecycleEvent sees CONNECTED.
				cm.setStatus( ConnectionManager.Status.CONNECTED);
				Gdx.app.log("GUM","dispatchHandler: CONNECTION, calling dispatch");
				engine.netManager.onLifecycleEvent();
			}
			else
			{
				// A refused connection records CONNECTION_ERROR and then takes the same recovery
				// call as a lost connection, a retry or a socket error.
				cm.setStatus(ConnectionManager.Status.CONNECTION_ERROR);
				SmartLog.log("DispatchHandler sfs CONNECTION_ERROR");
				engine.connectionManager.onConnectionProblem();
			}
		}
		else if (event.getType().equalsIgnoreCase("connectionLost"))
		{
			// connectionLost, connectionRetry and socketError leave the status untouched and only
			// invoke the shared connection-problem handler.
			SmartLog.log("DispatchHandler sfs CONNECTION_LOST");
			engine.connectionManager.onConnectionProblem();
		}
		else if (event.getType().equalsIgnoreCase("connectionRetry"))
		{
			SmartLog.log("DispatchHandler sfs CONNECTION_RETRY");
			engine.connectionManager.onConnectionProblem();
		}
		else if (event.getType().equalsIgnoreCase("socketError"))
		{
			SmartLog.log("DispatchHandler sfs SOCKET_ERROR");
			engine.connectionManager.onConnectionProblem();
		}
		else if(event.getType().equalsIgnoreCase("login"))
		{
			// On login the id is reconciled with the server-side uid variable before the net
			// manager proceeds; see attemptIDSync.
			cm.setStatus( ConnectionManager.Status.LOGGED);
			attemptIDSync();
			engine.netManager.onLifecycleEvent();
		}
		else if(event.getType().equalsIgnoreCase("logout"))
		{
			// After logout the status goes back to CONNECTED rather than DISCONNECTED.
			cm.setStatus( ConnectionManager.Status.CONNECTED);
			engine.netManager.onLifecycleEvent();
		}
		else if(event.getType().equalsIgnoreCase("roomAdd"))
		{
			Gdx.app.log("GUM", "DispatchHandler: ROOM_ADD");
			engine.netManager.onLifecycleEvent();
		}
		else if(event.getType().equalsIgnoreCase("roomCreationError"))
		{
			Gdx.app.log("GUM", "DispatchHandler: ROOM_CREATION_ERROR");
			engine.netManager.onLifecycleEvent();
		}
		else if(event.getType().equalsIgnoreCase("roomJoinError"))
		{
			Gdx.app.log("GUM", "DispatchHandler: ROOM_JOIN_ERROR");
			// Any pending join request is finished first, so it does not stay waiting after the
			// server refuses the join.
			NetItem joinItem = engine.netManager.getItem(NetIntent.JOINING_ROOM.getCmd());
			if(joinItem != null)
			{
				joinItem.finish();
			}
			// Recovers the room name from the server's error text by stripping two fixed phrases;
			// for example, "Room Lobby is full" becomes "Lobby". Text in any other wording reaches
			// getRoom with only the matching phrases removed.
			String friendlyRoomName = errorMessage.replace("Room ", "").replace(" is full", "");
			RoomCG attemptedRoom = engine.roomManager.getRoom(friendlyRoomName);
			// Code 20 goes to the room-full handler and 22 to the missing-room handler. Any other
			// code only finishes the join item.
			if(errorCode == 20)
			{
				engine.roomManager.onJoinDeniedRoomFull(attemptedRoom);
			}
			else if(errorCode == 22)
			{
				engine.roomManager.onJoinDeniedRoomNoExist(attemptedRoom);
			}
		}
		else if(event.getType().equalsIgnoreCase("roomJoin"))
		{
			Gdx.app.log("GUM", "DispatchHandler: ROOM_JOIN");
			// The status moves to IN_A_ROOM before the room name is read from the client's last
			// joined room.
			cm.setStatus( ConnectionManager.Status.IN_A_ROOM);
			String roomName = cm.getSfsClient().getLastJoinedRoom().getName();
			// No join alert is shown for the room named CGEntry.
			if(!roomName.equals("CGEntry"))
			{
				engine.alertManager.alert("Joined room "+roomName);
			}
		    
			// The net manager is notified and the id synced before roomManager.roomJoined receives
			// the room object.
			engine.netManager.onRoomJoinEvent();
			
			attemptIDSync();
			
			engine.roomManager.roomJoined(cm.getSfsClient().getLastJoinedRoom());
		}
		else if ( event.getType().equalsIgnoreCase("loginError") )
		{
			Gdx.app.log("GUM", "dispatchHandler: LOGIN_ERROR");
			
			Gdx.app.log("GUM", "extracted errorCode: "+errorCode);
			
			//call sign out if code not 6
			if(errorCode!=6)
			{
				// Code 6 leaves the session as it is. Every other code signs out with false,
				// including the default 1 used when no code was sent.
				cm.signOut(false);
			}
		}
		
		//
		// Room events
		//
		
		else if(event.getType().equalsIgnoreCase("userEnterRoom"))
		{
			// While the engine is paused, per-user changes are not applied. Instead the current
			// room, if there is one, is flagged for a full sync. The same pattern covers the exit,
			// count and public message branches.
			if(!engine.isPaused())
			{
				Room room = (Room) event.getArguments().get("room");
				User user = (User) event.getArguments().get("user");
				engine.roomManager.userEnterRoom(room.getName(),  user );
				// Here userCountChange gets the room alone; the userCountChange event branch
				// passes the server's count explicitly.
				engine.roomManager.userCountChange(room);
			}
			else
			{
				if(engine.roomManager.getCurrentRoom()!=null)
				{
					engine.roomManager.getCurrentRoom().scheduleSyncFull();
				}
			}
		}
		
		else if(event.getType().equalsIgnoreCase("userExitRoom"))
		{
		
			if(!engine.isPaused())
			{
				Room room = (Room) event.getArguments().get("room");
				User user = (User) event.getArguments().get("user");
				engine.roomManager.userExitRoom(room.getName(),  user );
				engine.roomManager.userCountChange(room);
			}
			else
			{
				if(engine.roomManager.getCurrentRoom()!=null)
				{
					engine.roomManager.getCurrentRoom().scheduleSyncFull();
				}
			}
		}
		
		else if(event.getType().equalsIgnoreCase("userCountChange"))
		{
			if(!engine.isPaused())
			{
				Room user_count_changed_room = (Room) event.getArguments().get("room");
				// uCount is unboxed from an Integer, so the event must carry it.
				int user_count = (Integer)event.getArguments().get("uCount");
				engine.roomManager.userCountChange(user_count_changed_room, user_count);
			}
			else
			{
				if(engine.roomManager.getCurrentRoom()!=null)
				{
					engine.roomManager.getCurrentRoom().scheduleSyncFull();
				}
			}
		}
		else if(event.getType().equalsIgnoreCase("publicMessage"))
		{
			if(!engine.isPaused())
			{
				// The whole event is passed, so the room manager reads the sender and text itself.
				engine.roomManager.messageEvent(event);
			}
			else
			{
				if(engine.roomManager.getCurrentRoom()!=null)
				{
					engine.roomManager.getCurrentRoom().scheduleSyncFull();
				}
			}
			
		}
		//
		// Extension response
		//
		else if(event.getType().equalsIgnoreCase("extensionResponse"))
		{
			// Extension responses carry their own cmd and params and are resolved in
			// onExtensionResponse.
			onExtensionResponse(event);
		}
		else if(event.getType().equalsIgnoreCase("socketError"))
		{
			Gdx.app.log("GUM", "dispatchHandler: CONNECTION_LOST");
			cm.setStatus( ConnectionManager.Status.DISCONNECTED);
			engine.connectionManager.onConnectionProblem();
		}
	
	}
	
	
	/**
	 * Resolves which request a server extension response answers and runs that intent's handler.
	 * Afterwards it passes the linked item to netManager.onExtensionResponse when usePassedNetItem
	 * is set. The handlers form a single if-else chain, so at most one intent branch runs per
	 * response.
	 */
	public void onExtensionResponse(BaseEvent event)
	{
		
		ConnectionManager cm = engine.connectionManager;
		String cmd = "";
		
		try
		{
			// Same swallowed lookup as in dispatch: cmd stays empty when the argument is absent.
			cmd = event.getArguments().get("cmd").toString();
		}
		catch(Exception e)
		{
			
		}
		
		
		// A null "params" is replaced by an empty object, so the containsKey checks below never
		// see null.
		ISFSObject responseParams = (ISFSObject) event.getArguments().get("params");
		if(responseParams == null)
		{
			responseParams = new SFSObject();
		}
		
		// success and the error text stay false and empty when their keys are missing or a read
		// throws.
		boolean success = false;
		
		String non_cmd_ErrorMsg = "";
		
		
		try
		{
			if(responseParams.containsKey("success"))
			{
				success = responseParams.getBool("success");
			}
			if(responseParams.containsKey("errorMessage"))
			{
				non_cmd_ErrorMsg = responseParams.getUtfString("errorMessage");
			}
		}
		catch(Exception e)
		{
			
		}
		
		
		// Unlike in dispatch, the default here is -1, so a missing code never equals the 2 that
		// the login branch checks.
		short errorCode = -1;
		try
		{
			errorCode = (Short)event.getArguments().get("errorCode");
			
		}
		catch(Exception e)
		{
			
		}
		
		NetItem itemLink;
		
		NetIntent linkedIntentFound = null;
		NetItem linkedItemFound = null;
		// The server's errorMessage is shown as an alert unless it is the duplicate-username text
		// for the current user while a Facebook account creation is pending.
		if(engine.alertManager!=null)
		{
			boolean makeAlert = true;
			if(non_cmd_ErrorMsg.length()>0)
			{
			
				// Matches the exact text built from the locally stored username; for username sam
				// that is "Username: sam is already in use".
				if(non_cmd_ErrorMsg.equals("Username: "+cm.getUsername()+" is already in use"))
				{
					Gdx.app.log("GUM", "Detected existing account on account creation attempt");
					itemLink = engine.netManager.getItem(NetIntent.CREATING_ACCOUNT.getCmd());
					if(itemLink!=null)
					{
						// Only a pending Facebook creation is taken over here. An email creation
						// with a taken name still shows the server's message as an alert.
						// It stays linked unless the lookup below replaces it.
						if(itemLink.pendingAuthType==ConnectionManager.AuthType.FACEBOOK)
						{
							linkedIntentFound = itemLink.intent;
							linkedItemFound = itemLink;
							Gdx.app.log("GUM", "Detected facebook account creation item, finishing and attempting fb login instead");
							makeAlert = false;
						}
					}
				}
				if(makeAlert)
				{
					engine.alertManager.alert(non_cmd_ErrorMsg);
				}
			}
		}
		
		// Decides whether the linked item is handed back to the net manager at the very end.
		boolean usePassedNetItem = false;
		
		int requestIdKeyPassed = -1;
		
		if(responseParams.containsKey("requestId"))
		{
			// The presence of requestId alone sets usePassedNetItem, before the lookup below.
			requestIdKeyPassed = responseParams.getInt("requestId");
			usePassedNetItem = true;
		}
		
		// A non-negative requestId takes precedence over cmd. The item is fetched by id, and when
		// one is found its intent replaces any intent chosen above.
		if(requestIdKeyPassed >= 0)
		{
			linkedItemFound = engine.netManager.getItem(requestIdKeyPassed);
			if(linkedItemFound!=null)
			{
				linkedIntentFound = linkedItemFound.intent;
				
			}
		}
		else if(cmd.length()>0)
		{
			Gdx.app.log("GUM","cmd: "+cmd);
			// Without a requestId, a pending item for cmd is preferred. When none is pending, the
			// intent is derived from cmd alone and no item is handed back at the end.
			linkedItemFound = engine.netManager.getItem(cmd);
			if(linkedItemFound==null)
			{
				linkedIntentFound = engine.netManager.getIntentFromCmd(cmd);
				usePassedNetItem = false;
			}
			else
			{
				linkedIntentFound = linkedItemFound.intent;
				usePassedNetItem = true;
			}
			
		}
		
		// The ban check runs before any intent handler. When checkBanned returns true, the method
		// returns at once: no handler runs and no item is handed back.
		if(responseParams.containsKey("perm_stat") )
		{
			String perm_stat = responseParams.getUtfString("perm_stat");
			if(cm.checkBanned(perm_stat))
			{
				return;
			}
		}
		
		// On success, the new user_id is stored and the user is authorized with the item's pending
		// user and auth types; email sign-ups also fire the game's callback. On failure, Facebook
		// sign-ups stop the overlay, wipe local credentials and sign out, while email sign-ups
		// clear registration info and go back to the main login state.
		if(linkedIntentFound == NetIntent.CREATING_ACCOUNT)
		{
			if(success)
			{
				int id = responseParams.getInt("user_id");
				cm.setId(id);
				engine.stopWaitingOverlay();
				
				if(linkedItemFound.pendingAuthType==ConnectionManager.AuthType.FACEBOOK)
				{
					engine.connectionManager.authorizeUser( linkedItemFound.pendingUserType, linkedItemFound.pendingAuthType );
				}
				else if (linkedItemFound.pendingAuthType==ConnectionManager.AuthType.EMAIL)
				{
					engine.connectionManager.authorizeUser( linkedItemFound.pendingUserType, linkedItemFound.pendingAuthType );
					engine.game.emailAccountCreatedCallback();
					
				}
				
				// Systems are initialized only after the id and authorization have been set.
				engine.initSystems();
				
				engine.doStartTransition(true);
				engine.roomManager.onAccountCreated();
				engine.alertManager.alert("Registration successful, welcome "+cm.getUsername()+"!");
			}
			else
			{
				if(linkedItemFound.pendingAuthType==ConnectionManager.AuthType.FACEBOOK)
				{
					engine.stopWaitingOverlay();
					engine.alertManager.alert("Did you change your facebook? Please try again.");
					engine.connectionManager.wipeLocalCredentials();
					engine.connectionManager.signOut(false);
				}
				else if(linkedItemFound.pendingAuthType==ConnectionManager.AuthType.EMAIL)
				{
					engine.netManager.clearRegInfo();
					
					engine.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_MAIN, false);
				
				}
				
				
			}
		}
		
		else if(linkedIntentFound == NetIntent.LOGGING_IN || event.getType().equalsIgnoreCase("loginError"))
		{
			NetItem loginItem = engine.netManager.getItem(NetIntent.LOGGING_IN.getCmd());
			loginItem.finish();
			engine.netManager.clearAllIntents();
			// a Facebook login rejected with code 2 falls back to a guest session
			if(errorCode == 2 && loginItem.pendingAuthType == ConnectionManager.AuthType.FACEBOOK)
			{
				engine.stopWaitingOverlay();
				// Local credentials are wiped and authorization removed before the guest session
				// is set up and the start transition runs with false.
				engine.connectionManager.forceDisconnect();
				engine.alertManager.alert("Did you change your facebook? Please try again.");
				engine.connectionManager.wipeLocalCredentials();
				engine.connectionManager.deAuthorizeUser();
				engine.connectionManager.initAsGuest();
				engine.connectionManager.becomeGuest();
				engine.doStartTransition(false);
				engine.netManager.onLifecycleEvent();
			}
		}
		else if(linkedIntentFound == NetIntent.CLARIFYING_ID_FB)
		{
			// Stores the server's user_id without checking success.
			int user_id = responseParams.getInt("user_id");
			cm.setId(user_id);
		}
		else if(linkedIntentFound == NetIntent.LOGGING_IN_EXISTING)
		{
			// On success, the id, avatar path and encrypted password are stored through
			// manualEmailLoginWithPasswordSuccess, then the user is authorized and initialized in
			// the same order as a fresh account creation.
			if(success)
			{
				
				SmartLog.log("Login existing success");
				engine.alertManager.alert("Login successful, welcome "+cm.getUsername()+"!");
				
				int user_id = responseParams.getInt("user_id");
				String avUrl= responseParams.getUtfString("avatar_path");
				String pw_encrypted = responseParams.getUtfString("pw_encrypted");
				String fbid = responseParams.getUtfString("fbid");
				
				cm.manualEmailLoginWithPasswordSuccess(user_id, avUrl, pw_encrypted);
				
				engine.connectionManager.authorizeUser( linkedItemFound.pendingUserType, linkedItemFound.pendingAuthType);
			
				engine.initSystems();
				engine.doStartTransition(true);
				engine.roomManager.onAccountCreated();
				
				// A Facebook link request is sent only for a non-empty fbid that is neither "none"
				// nor "default"; a null fbid is skipped.
				if(fbid!=null)
				{
					if(fbid.length()>0 && !fbid.equals("none") && !fbid.equals("default") )
					{
						engine.netManager.userRequestsFacebookLink();
					}
				}
				
			}
			else
			{
				SmartLog.log("Login existing failure");
				// On failure, the stored password is cleared before the client disconnects and the
				// alert is shown.
				cm.setPassword("");
				cm.disconnectSfs("dispatch handler says login existing error");
				
				engine.alertManager.alert("Bad username/password.");
			}
		}
		else if(linkedIntentFound == NetIntent.UPDATING_AUTH_FACEBOOK)
		{
			SmartLog.log("DispatchHandler UPDATING_AUTH_FACEBOOK successful?: "+success);
			// setUpdateAuthFinished runs on both outcomes, and the waiting overlay is stopped
			// after either.
			if(success)
			{
				engine.netManager.setUpdateAuthFinished();
				engine.userPrefs.onFacebookLinked();
				engine.alertManager.alert("facebook linked!");
			}
			else
			{
				engine.netManager.setUpdateAuthFinished();
			}
			
			engine.stopWaitingOverlay();
		}
		else if(linkedIntentFound == NetIntent.GETTING_FACEBOOK_USERS)
		{
			if(success)
			{
				// The id from the response goes to initializer.getUser before the already-added
				// friends are persisted from the same params.
				int fb_id = responseParams.getInt("id");
				engine.initializer.getUser(fb_id);
				
				engine.initializer.persistAlreadyAddedFriends(responseParams);
				
			}
			
		}
		else if(linkedIntentFound == NetIntent.LOGGING_INFO)
		{
			
		}
		else if(linkedIntentFound == NetIntent.DELETING_CORRESPONDENCE_HISTORY)
		{
			engine.stopWaitingOverlay();
			
			if(success)
			{
				engine.alertManager.alert("Messages have been deleted.");
			}
			else
			{
				engine.alertManager.alert("Error deleting messages");
			}
			// Whatever the outcome, the focused thread's local messages are erased and the
			// overview is fetched again.
			engine.privateMessageManager.getFocusPrivateMessageThread().eraseMessagesLocally();
			engine.netManager.getPrivateMessagesOverview();
		}
		else if(linkedIntentFound == NetIntent.DELETING_FEED)
		{
			if(!success)
			{
				engine.alertManager.alert("delete feed fail");
			}
		}
		else if(linkedIntentFound == NetIntent.SENDING_PRIVATE_MESSAGE)
		{
			
			if(success)
			{
				// The sent sound is skipped while paused. The focused thread is refetched before
				// the alert and the overlay stop.
				if(!engine.isPaused())
				{
					engine.game.assetProvider.playSound(engine.game.assetProvider.messageSent, 0.4f);
				}
				engine.netManager.getPrivateMessageThread(engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser());
				
				engine.alertManager.alert("Message sent!");
				engine.stopWaitingOverlay();
				
				engine.privateMessageManager.dispatchedSentMessage(responseParams);
				
				// onSendingPrivateMessageFinished is called on both outcomes.
				engine.game.onSendingPrivateMessageFinished();
				
			}
			else
			{
				engine.stopWaitingOverlay();
				engine.game.onSendingPrivateMessageFinished();
				
				// A failure shows the server's usrMsg only when one is present; otherwise it ends
				// without an alert.
				if(responseParams.containsKey("usrMsg"))
				{
					String usrMsg = responseParams.getUtfString("usrMsg");
					engine.alertManager.alert(usrMsg);
					
				}
			}
			
		}
		else if(linkedIntentFound == NetIntent.SETTING_ABOUT)
		{
			
			if(success)
			{
				// The profile fragment's request is marked finished on both outcomes; only success
				// refetches your own profile info.
				engine.game.getFragment(EngineController.FragmentStateType.PROFILE).setRequestFinished();
				engine.alertManager.alert("'About' updated successfully");
				engine.stopWaitingOverlay();
				engine.netManager.getProfileInfo(engine.initializer.getSelf(), false);
			}
			else
			{
				engine.game.getFragment(EngineController.FragmentStateType.PROFILE).setRequestFinished();
				engine.alertManager.alert("Error setting 'about'");
			}
		}
		else if(linkedIntentFound == NetIntent.NEW_MESSAGE_ALERT)
		{
			// The alert params go to the private message manager, the focused thread is refetched
			// if one is open, and the overview is always refetched.
			engine.privateMessageManager.onNewMessageAlert(responseParams);
			if(engine.privateMessageManager.getFocusPrivateMessageThread()!=null)
			{
				engine.netManager.getPrivateMessageThread(engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser());
			}
			engine.netManager.getPrivateMessagesOverview();
			if(!engine.isPaused())
			{
				engine.game.assetProvider.playSound(engine.game.assetProvider.messageReceived, 0.4f);
			}
		}
		else if(linkedIntentFound == NetIntent.NEW_THREAD_ALERT)
		{
			SmartLog.log("NEW_THREAD_ALERT");
			engine.wallManager.onNewThreadAlert(responseParams);
		}
		else if(linkedIntentFound == NetIntent.NEW_POST_ALERT)
		{
			SmartLog.log("NEW_THREAD_ALERT");
			engine.wallManager.onNewPostAlert(responseParams);
		}
		else if(linkedIntentFound == NetIntent.NEW_RESPONSE_ALERT)
		{
			SmartLog.log("NEW_RESPONSE_ALERT");
			engine.wallManager.onNewResponseAlert(responseParams);
		}
		else if(linkedIntentFound == NetIntent.ALERT_POPOVER)
		{
			SmartLog.log("ALERT_POPOVER");
			engine.feedManager.onGeneralPopoverAlert(responseParams);
		}
		else if(linkedIntentFound == NetIntent.UPDATE_USER_LIKING)
		{
			if(success)
			{
				// Refetches the profile of engine.state.focusUser after a successful like update.
				engine.netManager.getProfileInfo(engine.state.focusUser, false);
			}
			
		}
		else if(linkedIntentFound == NetIntent.SUBMITTING_WALL_THREAD)
		{
			// On success, the new-thread fragment is closed and the wall manager receives the
			// response. On failure, the server's alertMsg is shown if one was sent, otherwise a
			// generic text, and the overlay is stopped.
			if(success)
			{
				engine.alertManager.alert("success");
				engine.game.closeFragment(EngineController.FragmentStateType.NEW_THREAD);
				engine.wallManager.onSubmitThreadSuccess(responseParams);
			}
			else
			{
				if(responseParams.containsKey("alertMsg"))
				{
					engine.alertManager.alert(responseParams.getUtfString("alertMsg"));
				}
				else
				{
					engine.alertManager.alert("submit response fail");
				}
				
				engine.stopWaitingOverlay();
			}
		}
		else if(linkedIntentFound == NetIntent.UPDATING_LIKED_POSTS)
		{
			if(!success)
			{
				engine.alertManager.alert("fail");
			}
		}
		else if(linkedIntentFound == NetIntent.SUBMITTING_WALL_POST)
		{
			// Same shape as thread submission, except that lastPostSubmit is stamped on success.
			if(success)
			{
				engine.alertManager.alert("submit post success");
				engine.game.closeFragment(EngineController.FragmentStateType.NEW_POST);
				engine.wallManager.onSubmitPostSuccess(responseParams);
				lastPostSubmit = System.currentTimeMillis();
			}
			else
			{
				if(responseParams.containsKey("alertMsg"))
				{
					engine.alertManager.alert(responseParams.getUtfString("alertMsg"));
				}
				else
				{
					engine.alertManager.alert("submit response fail");
				}
				
				engine.stopWaitingOverlay();
			}
		}
		else if(linkedIntentFound == NetIntent.SUBMITTING_WALL_RESPONSE)
		{
			// Same shape as thread submission, applied to wall responses.
			if(success)
			{
				engine.alertManager.alert("submit response success");
			
				engine.game.closeFragment(EngineController.FragmentStateType.NEW_RESPONSE);
				
				
				engine.wallManager.onSubmitResponseSuccess(responseParams);
			}
			else
			{
				if(responseParams.containsKey("alertMsg"))
				{
					engine.alertManager.alert(responseParams.getUtfString("alertMsg"));
				}
				else
				{
					engine.alertManager.alert("submit response fail");
				}
				
				engine.stopWaitingOverlay();
			}
		}
		else if(linkedIntentFound == NetIntent.GETTING_FEED)
		{
			// List fetches pass successful responses to the feed or wall manager; most show a
			// short alert on failure.
			if(success)
			{
				engine.feedManager.onFeedRequestReceived(responseParams);
			}
			else
			{
				engine.alertManager.alert("fail feed");
			}
		}
		else if(linkedIntentFound == NetIntent.GETTING_TOP_WALL_THREADS)
		{
			if(success)
			{
				engine.wallManager.onTopThreadsRequestReceived(responseParams);
			}
			else
			{
				engine.alertManager.alert("fail wall threads");
			}
		}
		else if(linkedIntentFound == NetIntent.GETTING_USER_CREATED_THREADS)
		{
			if(success)
			{
				engine.wallManager.onUserCreatedThreadsRequestReceived(responseParams);
			}
			else
			{
				engine.alertManager.alert("fail wall threads");
			}
		}
		else if(linkedIntentFound == NetIntent.GETTING_BASIC_THREAD)
		{
			if(success)
			{
				engine.wallManager.onBasicThreadReceived(responseParams);
			}
		}
		else if(linkedIntentFound == NetIntent.GETTING_FAV_WALL_THREADS)
		{
			
			if(success)
			{
				engine.wallManager.onFavThreadsRequestReceived(responseParams);
			}
			
		}
		else if(linkedIntentFound == NetIntent.GETTING_TOP_THREAD_POSTS)
		{
			if(success)
			{
				engine.wallManager.onTopPostsRequestReceived(responseParams);
			}
			else
			{
				// A failed posts fetch clears the game's pending-posts flag.
				engine.game.setPostsGetPending(false);
				
			}
		}
		else if(linkedIntentFound == NetIntent.GETTING_LIKED_POSTS)
		{
			if(success)
			{
				engine.wallManager.onLikedPostsRequestReceived(responseParams);
			}
			else
			{
				engine.alertManager.alert("fail fav thread posts");
			}
		}
		else if(linkedIntentFound == NetIntent.GETTING_POST_REPLIES)
		{
			if(success)
			{
				engine.wallManager.onResponsesRequestReceived(responseParams);
			}
			else
			{
				engine.alertManager.alert("fail responses");
			}
		}
		else if(linkedIntentFound == NetIntent.GETTING_PRIVATE_MESSAGES_OVERVIEW)
		{
			engine.privateMessageManager.dispatchedOverviewMessage(responseParams);
			
			
		}
		else if(linkedIntentFound == NetIntent.GETTING_PRIVATE_MESSAGE_THREAD)
		{
			engine.privateMessageManager.dispatchedMessageThread(responseParams);
			
			
		}
		else if(linkedIntentFound == NetIntent.CHECKING_BUBBLE_UPDATES)
		{
			engine.privateMessageManager.bubbleUpdate(responseParams);
			
			// feed_bub is read with getBool without a containsKey guard, so the response must
			// carry it.
			boolean feedUpdate = responseParams.getBool("feed_bub");
			if(feedUpdate)
			{
				engine.bubbleGuide.feedThreadAdded(-1);
			}
		}
		else if(linkedIntentFound == NetIntent.GETTING_FAVORITE_ROOM_GROUPS)
		{
			// Your own user object parses the favourite groups; an update response only triggers a
			// refetch.
			engine.initializer.getSelf().updateFavoriteRoomGroups(responseParams);
		}
		else if(linkedIntentFound == NetIntent.UPDATE_FAVORITE_ROOM_GROUPS)
		{
			engine.netManager.getFavoriteRoomGroups();
		}
		else if(linkedIntentFound == NetIntent.UPDATING_FAVORITE_THREADS)
		{
			if(!success)
			{
				engine.alertManager.alert("Fav thread update fail");
			}
		}
		
		else if(linkedIntentFound == NetIntent.CHECKING_REVIEWER_MODE)
		{
			if(success)
			{
				// Reviewer mode turns on only when the server's version equals the app version
				// parsed as a float. Desktop builds and unparsable versions compare as -1. For
				// example, engine.version "1.5" against a server value of 1.5 enables it.
				float revision = responseParams.getFloat("amazon_reviewer_version");
				
				float deviceVersion;
				if(Gdx.app.getType()!=Application.ApplicationType.Desktop)
				{
					try
					{
						deviceVersion = Float.parseFloat(engine.version);
					}
					catch(Exception e)
					{
						deviceVersion=-1;
					}
				}
				else
				{
					deviceVersion=-1;
				}
				if(revision == deviceVersion)
				{
					engine.setReviewerMode(true);
				}
				else
				{
					engine.setReviewerMode(false);
				}
				
			}
			
			// The review mode is marked as checked whatever the outcome, even when reviewer mode
			// was not set.
			engine.initializer.setReviewModeChecked();
		}
		
		else if(linkedIntentFound == NetIntent.CHECKING_USERNAME_AVAILABILITY)
		{
			// The username echoed back as un is passed to the game together with success.
			String signUpUsername = responseParams.getUtfString("un"); 
			
			engine.game.setUsernameAvailability(signUpUsername, success);
		}
		
		else if(linkedIntentFound == NetIntent.BLOCKING_USER)
		{
			if(success)
			{
				engine.alertManager.alert("User blocked from messaging you.");
				
			}
			// The blocked list is refetched after a block or unblock whether or not it succeeded.
			engine.netManager.getBlocked(engine.initializer.getSelf(), false);
		}
		else if(linkedIntentFound == NetIntent.UNBLOCKING_USER)
		{
			if(success)
			{
				engine.alertManager.alert("User unblocked, now allowed to message you.");
				
			}
			engine.netManager.getBlocked(engine.initializer.getSelf(), false);
		}
		
		
		else if(linkedIntentFound == NetIntent.CHECKING_FACEBOOK_ID_REGISTERRED)
		{
			Gdx.app.log("GUM", "DispatchHandler CHECKING_FACEBOOK_ID_REGISTERRED");
			
			// Only the found-account path stops the waiting overlay here.
			if(success)
			{
				engine.netManager.facebookConnectedAccountFound(responseParams);
				engine.stopWaitingOverlay();
			}
			else
			{
				engine.netManager.facebookConnectedNoAccountFound(responseParams);
			}
		}
		
		
		
		else if(linkedIntentFound == NetIntent.GETTING_AVATAR_INFO)
		{
			if(success)
			{
				// user_id picks the UserCG to update. The profile branch below updates both avatar
				// and profile data and can show a picture warning popup.
				int user_id = responseParams.getInt("user_id");
				Gdx.app.log("GUM", "Avatar info received, user id: "+user_id);
				
				UserCG u = engine.initializer.getUser(user_id);
				u.updateAvatarInfo(responseParams);
				
			}
		}
		
		else if(linkedIntentFound == NetIntent.GETTING_PROFILE_INFO)
		{
			if(success)
			{
				int user_id = responseParams.getInt("user_id");
				Gdx.app.log("GUM", "Profile info received, user id: "+user_id);
				
				UserCG u = engine.initializer.getUser(user_id);
				
				u.updateAvatarInfo( responseParams);
				u.updateProfileInfo(responseParams);
				
		
				if(responseParams.containsKey("prof_pic_warn_msg"))
				{
					engine.game.deliverPopupWarning(responseParams.getUtfString("prof_pic_warn_msg"));
				}
				
				
			}
		}
		
		else if(linkedIntentFound == NetIntent.GETTING_ROOM_GROUPS)
		{
			// Room group lists, counts and persistent messages go to the room manager without a
			// success check.
			engine.roomManager.updateRoomGroupList(responseParams);
		}
		else if(linkedIntentFound == NetIntent.GETTING_ROOM_GROUP_UCOUNTS)
		{
			engine.roomManager.updateRoomGroupUcounts(responseParams);
		}
		else if(linkedIntentFound == NetIntent.GETTING_ROOM_PERS_MESSAGES)
		{
			engine.roomManager.updateRoomPersistentMessages(responseParams);
		}
		
		else if(linkedIntentFound == NetIntent.GETTING_SNS_INFO)
		{
			
		}
		else if(linkedIntentFound == NetIntent.GETTING_FRIENDS)
		{
			if(success)
			{
				SmartLog.log("GETTING FRIENDS successful");
				engine.initializer.getSelf().updateFriends(responseParams);
			}
		}
		else if(linkedIntentFound == NetIntent.GETTING_BLOCKED)
		{
			if(success)
			{
				SmartLog.log("GETTING BLOCKED successful");
				engine.initializer.getSelf().updateBlocked(responseParams);
				
				// The friends fragment reloads its contents only when it is fully open.
				if(engine.game.getFragment(EngineController.FragmentStateType.FRIENDS).fullyOpen)
				{
					engine.game.getFragment(EngineController.FragmentStateType.FRIENDS).loadContents();
				}
			}
		}
		else if(linkedIntentFound == NetIntent.GETTING_RANDOM_USERS)
		{
			SmartLog.log("GETTING_RANDOM_USERS dispatch");
			if(success)
			{
				SmartLog.log("GETTING_RANDOM_USERS success");
				engine.initializer.addRandomUsers(responseParams);
				
			}
			else
			{
				SmartLog.log("GETTING_RANDOM_USERS fail");
				// A failed random-user fetch finishes the linked item.
				linkedItemFound.finish();
				
			}
		}
		
		else if(linkedIntentFound == NetIntent.REPORTING_USER)
		{
			if(success)
			{
				engine.alertManager.alert("User reported");
			}
			else
			{
				// A failed report shows an alert only when the server includes timeRejected; the
				// alert text states a one-hour wait.
				if(responseParams.containsKey("timeRejected"))
				{
					engine.alertManager.alert("Report failed, you must wait 1 hour between requests");
				}
				
			}
		}
		
		else if(linkedIntentFound == NetIntent.REPORTING_THREAD)
		{
			if(success)
			{
				engine.alertManager.alert("Tile reported");
			}
			else
			{
				if(responseParams.containsKey("timeRejected"))
				{
					engine.alertManager.alert("Report failed, you must wait 1 hour between requests");
				}
			}
		}
		else if(linkedIntentFound == NetIntent.REPORTING_POST)
		{
			if(success)
			{
				engine.alertManager.alert("Post reported");
			}
			else
			{
				if(responseParams.containsKey("timeRejected"))
				{
					engine.alertManager.alert("Report failed, you must wait 1 hour between requests");
				}
			}
		}
		else if(linkedIntentFound == NetIntent.REPORTING_RESPONSE)
		{
			if(success)
			{
				engine.alertManager.alert("Response reported");
			}
			else
			{
				if(responseParams.containsKey("timeRejected"))
				{
					engine.alertManager.alert("Report failed, you must wait 1 hour between requests");
				}
			}
		}
		
		else if(linkedIntentFound == NetIntent.SETTING_AVATAR_IMAGE)
		{
			
		}
		else if(linkedIntentFound == NetIntent.TOAST_RESPONSE)
		{
			
			// The server's tst_msg is shown as given.
			String msg = responseParams.getUtfString("tst_msg");
			engine.alertManager.alert(msg);
		}
		else if(linkedIntentFound == NetIntent.UPDATING_FEED_SETTING)
		{
			
			if(success)
			{
				// The server's lastChange time is recorded, with true as the second argument.
				engine.feedManager.setLastFeedSettingsChange(responseParams.getLong("lastChange"), true);
			}
		}
		else if(linkedIntentFound == NetIntent.CHECKING_FEED_SETTINGS_SYNCED)
		{
			if(success )
			{
				// Settings are synced only when the response succeeded and also carries a
				// needsSync key.
				if(responseParams.containsKey("needsSync"))
				{
					engine.feedManager.syncFeedSettings(responseParams);
				}
				
			}
		}
		else if(linkedIntentFound == NetIntent.CHECKING_UPLOAD_RIGHTS)
		{
			// The overlay stops first on both outcomes; only success schedules the local image URL
			// request.
			engine.stopWaitingOverlay();
			if(success)
			{
				
				engine.assetCacher.scheduleGetLocalImageUrlRequest();
			}
			else
			{
				engine.alertManager.alert("Oops, your account is still under review, please check back tomorrow. For an instant review, please login using Facebook");
			}
		}
		else if(linkedIntentFound == NetIntent.GETTING_STRING)
		{
			if(success)
			{
				// The invite string is stored only when the response carries fb_inv_str.
				if(responseParams.containsKey("fb_inv_str"))
				{
					engine.userPrefs.setFacebookInviteString(responseParams.getUtfString("fb_inv_str"));
				}
			}
		}
		
		// Runs after the intent handler, so the net manager receives the item only once the
		// response has been applied. It is skipped for cmd-only intents and after a ban return.
		if(usePassedNetItem)
		{
			engine.netManager.onExtensionResponse(linkedItemFound);
		}
	
	}
	
	/**
	 * Copies title and message into the PushMessage, then sets one recipient platform and id. The
	 * declared last_platform wins when it is KINDLE with an ADM id or ANDROID with a GCM id.
	 * Otherwise an ADM id is preferred over a GCM id, and with neither, GCM is set with the empty
	 * id. Example: last_platform ANDROID with only an ADM id falls through to ADM.
	 */
	public void setPushEndpoint(ISFSObject responseParams, PushMessage message)
	{
		String gcm_reg_id = responseParams.getUtfString("gcm_reg_id");
		String adm_reg_id = responseParams.getUtfString("adm_reg_id");
		
		String platform = responseParams.getUtfString("last_platform");
		String title = responseParams.getUtfString("title");
		String msg = responseParams.getUtfString("message");
		
		
		// Null fields are turned into empty strings, so the length checks and string comparisons
		// below cannot throw.
		if(gcm_reg_id == null)
		{
			gcm_reg_id = "";
		}
		if(adm_reg_id == null)
		{
			adm_reg_id = "";
		}
		if(title == null)
		{
			title = "";
		}
		if(msg == null)
		{
			msg = "";
		}
		if(platform==null)
		{
			platform = "";
		}
		
		message.title = title;
		message.message = msg;
		
		
		boolean platformSet = false;
		
		if(platform.length()>0)
		{
			
			if(platform.equals("KINDLE"))
			{
				if(adm_reg_id.length()>0)
				{
					message.toUserAdmRegId 	=	adm_reg_id;
					message.toUserMessagingPlatform = "ADM";
					platformSet=true;
				}
			}
			else if(platform.equals("ANDROID"))
			{
				if(gcm_reg_id.length()>0)
				{
					message.toUserGcmRegId 	=	gcm_reg_id;
					message.toUserMessagingPlatform = "GCM";
					platformSet=true;
				}
			}
		}
		if(!platformSet)
		{
			if(adm_reg_id.length() > 0)
			{
				
				message.toUserAdmRegId 	=	adm_reg_id;
				message.toUserMessagingPlatform = "ADM";
				platformSet=true;
			}
			else if(gcm_reg_id.length()>0)
			{
				message.toUserGcmRegId 	=	gcm_reg_id;
				message.toUserMessagingPlatform = "GCM";
				platformSet=true;
			}
		}
		
		// The last fallback sets GCM even when no GCM id was supplied.
		if(!platformSet)
		{
			message.toUserGcmRegId = gcm_reg_id;
			message.toUserMessagingPlatform = "GCM";
		}
	
	}
	
	/**
	 * When no local id is known (it is negative), reads the uid variable of the client's own user
	 * and, if it is positive, adopts it and initializes self. Otherwise it writes the local id
	 * into a uid variable on the own user. Any exception while reading leaves the value at -1, so
	 * nothing is adopted.
	 */
	public void attemptIDSync()
	{
		
		Gdx.app.log("GUM", "DispatchHandler attemptIDSync()");
		
		if(engine.connectionManager.getId()<0)
		{
			int fromUserVarId = -1;
			try
			{
				fromUserVarId = engine.connectionManager.getSfsClient().getMySelf().getVariable("uid").getIntValue();
			}
			catch(Exception e)
			{
				
			}	
		
			
			Gdx.app.log("GUM", "DispatchHandler retrievedId: "+fromUserVarId);
			// Zero counts as not found; only ids above zero are adopted.
			if(fromUserVarId>0)
			{
				engine.connectionManager.retrievedId(fromUserVarId);
				engine.initializer.initSelf();
			}
		}
		else
		{
			
			try
			{
				// A failure while writing the variable is logged and not rethrown.
				SFSUserVariable varToSync = new SFSUserVariable("uid", engine.connectionManager.getId());
				
				engine.connectionManager.getSfsClient().getMySelf().setVariable(varToSync);
			}
			catch(Exception e)
			{
				SmartLog.logError("error",e);
			}
		}
	}
	
}
