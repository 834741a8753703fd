// Stand-in for the SmartFoxServer 2X SetUserVariablesRequest (variables of the logged-in user).
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;
import sfs2x.client.entities.variables.UserVariable;

import java.util.List;

public class SetUserVariablesRequest implements IRequest {
    private final SFSObject msg = new SFSObject();

    public SetUserVariablesRequest(List<UserVariable> userVariables) {
        SFSObject vars = new SFSObject();
        for (UserVariable v : userVariables) {
            vars.put(v.getName(), v.getValue());
        }
        msg.putUtfString("t", "setVars");
        msg.put("vars", vars);
    }

    public String toJson() {
        return msg.toJson();
    }
}
