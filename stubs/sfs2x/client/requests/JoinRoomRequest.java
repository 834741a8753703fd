// Stand-in for the SmartFoxServer 2X JoinRoomRequest (by room name; the previous room is left).
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

public class JoinRoomRequest implements IRequest {
    private final SFSObject msg = new SFSObject();

    public JoinRoomRequest(String roomName) {
        msg.putUtfString("t", "join");
        msg.putUtfString("room", roomName);
    }

    public String toJson() {
        return msg.toJson();
    }
}
