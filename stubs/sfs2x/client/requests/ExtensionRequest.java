// Stand-in for the SmartFoxServer 2X ExtensionRequest: a command and its parameters.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

public class ExtensionRequest implements IRequest {
    private final SFSObject msg = new SFSObject();

    public ExtensionRequest(String cmd, ISFSObject params) {
        msg.putUtfString("t", "ext");
        msg.putUtfString("cmd", cmd);
        msg.put("params", params != null ? params : new SFSObject());
    }

    public String toJson() {
        return msg.toJson();
    }
}
