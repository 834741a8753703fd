package com.briradex.engine.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Timer;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;

import java.util.Arrays;
import java.util.List;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;

/**
 * Owns the SmartFox client and the stored credentials. The client fires its events on its socket
 * thread; each one is handed to DispatchHandler on the render thread.
 */
public class ConnectionManager
{
	/**
	 * An AuthType of null means no stored sign-in method, as for a guest.
	 */
	public enum AuthType { EMAIL, FACEBOOK }
	public enum Status { DISCONNECTED, CONNECTED, CONNECTION_ERROR, LOGGED, IN_A_ROOM }
	public enum UserType { GUEST, OFFICIAL }

	/**
	 * Seconds, as libGDX Timer delays are.
	 */
	static final float RECONNECT_DELAY = 3f;
	/**
	 * The only events still passed on while quietDisconnect is set.
	 */
	static final List<String> CONNECTION_EVENTS = Arrays.asList(SFSEvent.CONNECTION, SFSEvent.CONNECTION_LOST,
			SFSEvent.CONNECTION_RETRY, SFSEvent.SOCKET_ERROR);

	EngineController engine;
	SmartFox sfs;
	Preferences prefs;
	Status status = Status.DISCONNECTED;

	int id;
	String username;
	String password;
	AuthType authType;
	UserType userType;

	boolean connecting;
	boolean reconnectScheduled;
	boolean problemAlerted;
	// set when this side drops the socket on purpose, so the connectionLost that follows is quiet
	boolean quietDisconnect;

	public ConnectionManager(final EngineController engine)
	{
		this.engine = engine;
		sfs = new SmartFox();
		IEventListener toRenderThread = new IEventListener() {
			public void dispatch(final BaseEvent event) {
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						// what a socket this side dropped still had in flight (a room join after a
						// refused login) is about a session that is gone
						if(quietDisconnect && !CONNECTION_EVENTS.contains(event.getType())) {
							return;
						}
						engine.dispatchHandler.dispatch(event);
					}
				});
			}
		};
		// Only these event types are listened for; any other never reaches DispatchHandler.
		String[] types = { SFSEvent.CONNECTION, SFSEvent.CONNECTION_LOST, SFSEvent.CONNECTION_RETRY,
				SFSEvent.SOCKET_ERROR, SFSEvent.LOGIN, SFSEvent.LOGIN_ERROR, SFSEvent.ROOM_JOIN,
				SFSEvent.ROOM_JOIN_ERROR, SFSEvent.USER_ENTER_ROOM, SFSEvent.USER_EXIT_ROOM,
				SFSEvent.USER_COUNT_CHANGE, SFSEvent.PUBLIC_MESSAGE, SFSEvent.EXTENSION_RESPONSE,
				SFSEvent.USER_VARIABLES_UPDATE };
		for(String type : types) {
			sfs.addEventListener(type, toRenderThread);
		}

		// One preferences file per app package.
		prefs = Gdx.app.getPreferences(engine.specializer.packageName + ".credentials");
		// -1 means no id yet; with no stored values the user starts as a guest.
		id = prefs.getInteger("id", -1);
		username = prefs.getString("username", "");
		password = prefs.getString("password", "");
		// A missing key gives null; a stored string that names no constant makes valueOf throw
		// IllegalArgumentException.
		authType = prefs.contains("authType") ? AuthType.valueOf(prefs.getString("authType")) : null;
		userType = UserType.valueOf(prefs.getString("userType", UserType.GUEST.name()));
	}

	public void connect()
	{
		// Keeps attempts from overlapping; connecting is cleared by setStatus(CONNECTED or
		// CONNECTION_ERROR) or by disconnectSfs.
		if(connecting || sfs.isConnected()) {
			return;
		}
		SmartLog.log("ConnectionManager connecting to " + engine.serverHost + ":" + engine.serverPort);
		connecting = true;
		sfs.connect(engine.serverHost, engine.serverPort);
	}

	/**
	 * Alerts once per outage and tries again after a delay. A late connectionLost from a socket
	 * that was already replaced arrives while the new one is up, and is ignored.
	 */
	public void onConnectionProblem()
	{
		if(sfs.isConnected()) {
			return;
		}
		// CONNECTION_ERROR is kept as it is; any other status becomes DISCONNECTED.
		if(status != Status.CONNECTION_ERROR) {
			status = Status.DISCONNECTED;
		}
		if(!quietDisconnect && !problemAlerted) {
			problemAlerted = true;
			engine.alertManager.alert("Connection problem, reconnecting...");
		}
		scheduleReconnect(RECONNECT_DELAY);
	}

	void scheduleReconnect(float delay)
	{
		// At most one pending reconnect, so repeated problems do not stack timers.
		if(reconnectScheduled) {
			return;
		}
		reconnectScheduled = true;
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				// Cleared before connect, so a failure during this attempt can schedule the next
				// one.
				reconnectScheduled = false;
				connect();
			}
		}, delay);
	}

	public void setStatus(Status status)
	{
		this.status = status;
		// an attempt has ended, so a later connectionLost is about this socket
		if(status == Status.CONNECTED || status == Status.CONNECTION_ERROR) {
			connecting = false;
			quietDisconnect = false;
		}
		if(status == Status.CONNECTED) {
			problemAlerted = false;
		}
	}

	public Status getStatus()
	{
		return status;
	}

	public SmartFox getSfsClient()
	{
		return sfs;
	}

	/** Returns true, after signing out, when the server says the account is banned. */
	public boolean checkBanned(String perm_stat)
	{
		if(!"banned".equals(perm_stat)) {
			return false;
		}
		engine.alertManager.alert("This account has been banned.");
		signOut(false);
		return true;
	}

	public boolean hasEmailCredentials()
	{
		// Email login needs both a name and a password; either one empty means a guest login.
		return authType == AuthType.EMAIL && username.length() > 0 && password.length() > 0;
	}

	public void authorizeUser(UserType userType, AuthType authType)
	{
		this.userType = userType;
		this.authType = authType;
		saveCredentials();
	}

	public void deAuthorizeUser()
	{
		userType = UserType.GUEST;
		authType = null;
		saveCredentials();
	}

	/** A guest gets its id from the server's "uid" user variable on every login. */
	public void initAsGuest()
	{
		// Nothing is saved here and userType is left as it was; callers follow with becomeGuest or
		// set userType themselves.
		id = -1;
		username = "";
		password = "";
		authType = null;
	}

	public void becomeGuest()
	{
		userType = UserType.GUEST;
		saveCredentials();
	}

	public boolean isOFFICIAL_USER()
	{
		return userType == UserType.OFFICIAL;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
		saveCredentials();
	}

	/** The id came from the server; a guest also takes the name the server gave it. */
	public void retrievedId(int id)
	{
		// getMySelf is null until the client has logged in.
		if(!isOFFICIAL_USER() && sfs.getMySelf() != null) {
			username = sfs.getMySelf().getName();
		}
		setId(id);
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
		saveCredentials();
	}

	/** The server's login answer carries the avatar path here, not a user name; the name stays. */
	public void manualEmailLoginWithPasswordSuccess(int id, String avatarPath, String password)
	{
		this.id = id;
		this.password = password;
		authType = AuthType.EMAIL;
		saveCredentials();
	}

	public void wipeLocalCredentials()
	{
		// The file stays empty until the next saveCredentials, since initAsGuest stores nothing.
		prefs.clear();
		prefs.flush();
		initAsGuest();
		userType = UserType.GUEST;
	}

	/** Back to a fresh guest: the reconnect after the disconnect logs in as one. */
	public void signOut(boolean userInitiated)
	{
		SmartLog.log("ConnectionManager signOut, by user: " + userInitiated);
		wipeLocalCredentials();
		engine.fragmentManager.signOutHideFrags();
		engine.netManager.clearAllIntents();
		engine.netManager.startTransitionDone = false;
		// disconnectSfs marks the drop as quiet first, so the connectionLost it causes brings no
		// alert.
		disconnectSfs("sign out");
		scheduleReconnect(0.5f);
	}

	public void forceDisconnect()
	{
		// Set directly, not through setStatus, so connecting and quietDisconnect stay as
		// disconnectSfs leaves them.
		status = Status.DISCONNECTED;
		disconnectSfs("forced");
	}

	public void disconnectSfs(String reason)
	{
		SmartLog.log("ConnectionManager disconnect: " + reason);
		// Set before the disconnect so the events it triggers are already filtered; cleared again
		// when a later attempt reaches CONNECTED or CONNECTION_ERROR.
		quietDisconnect = true;
		connecting = false;
		sfs.disconnect();
	}

	void saveCredentials()
	{
		prefs.putInteger("id", id);
		prefs.putString("username", username);
		prefs.putString("password", password);
		if(authType != null) {
			prefs.putString("authType", authType.name());
		} else {
			// Removing the key makes the constructor read authType back as null.
			prefs.remove("authType");
		}
		prefs.putString("userType", userType.name());
		prefs.flush();
	}
}
