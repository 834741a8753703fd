// Stand-in for the SmartFoxServer 2X LoginRequest.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

public class LoginRequest implements IRequest {
    private final SFSObject msg = new SFSObject();

    public LoginRequest(String userName, String password, String zoneName, ISFSObject params) {
        msg.putUtfString("t", "login");
        msg.putUtfString("un", userName == null ? "" : userName);
        msg.putUtfString("pw", password == null ? "" : password);
        msg.putUtfString("zone", zoneName);
        msg.put("params", params != null ? params : new SFSObject());
    }

    public String toJson() {
        return msg.toJson();
    }
}
