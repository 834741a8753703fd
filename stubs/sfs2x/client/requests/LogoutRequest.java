// Stand-in for the SmartFoxServer 2X LogoutRequest.
package sfs2x.client.requests;

public class LogoutRequest implements IRequest {
    public String toJson() {
        return "{\"t\":\"logout\"}";
    }
}
