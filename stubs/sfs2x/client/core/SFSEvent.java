// Stand-in for the SmartFoxServer 2X client event types fired by sfs2x.client.SmartFox.
package sfs2x.client.core;

import java.util.Map;

public class SFSEvent extends BaseEvent {
    public static final String CONNECTION = "connection";
    public static final String CONNECTION_LOST = "connectionLost";
    /**
     * This stub never fires this type, while the real client fires it as it tries to reconnect
     * after a drop.
     */
    public static final String CONNECTION_RETRY = "connectionRetry";
    public static final String SOCKET_ERROR = "socketError";
    public static final String LOGIN = "login";
    public static final String LOGIN_ERROR = "loginError";
    public static final String ROOM_JOIN = "roomJoin";
    public static final String ROOM_JOIN_ERROR = "roomJoinError";
    public static final String USER_ENTER_ROOM = "userEnterRoom";
    public static final String USER_EXIT_ROOM = "userExitRoom";
    public static final String USER_COUNT_CHANGE = "userCountChange";
    public static final String PUBLIC_MESSAGE = "publicMessage";
    public static final String EXTENSION_RESPONSE = "extensionResponse";
    public static final String USER_VARIABLES_UPDATE = "userVariablesUpdate";

    public SFSEvent(String type, Map<String, Object> args) {
        super(type, args);
    }
}
