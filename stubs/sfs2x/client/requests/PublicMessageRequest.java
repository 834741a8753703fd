// Stand-in for the SmartFoxServer 2X PublicMessageRequest (to the sender's current room).
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

public class PublicMessageRequest implements IRequest {
    private final SFSObject msg = new SFSObject();

    public PublicMessageRequest(String message) {
        msg.putUtfString("t", "pubMsg");
        msg.putUtfString("msg", message);
    }

    public String toJson() {
        return msg.toJson();
    }
}
