// Stand-in for the SmartFoxServer 2X client room: the client's view of a joined room.
package sfs2x.client.entities;

import java.util.List;

public interface Room {
    int getId();

    String getName();

    List<User> getUserList();

    int getUserCount();

    User getUserByName(String name);
}
