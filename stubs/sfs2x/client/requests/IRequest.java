// Stand-in for the SmartFoxServer 2X client request: each request is one JSON line to chatserver.ChatServer.
package sfs2x.client.requests;

public interface IRequest {
    String toJson();
}
