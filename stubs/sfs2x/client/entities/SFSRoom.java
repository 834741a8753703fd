// Stand-in for the SmartFoxServer 2X client room model, kept current by sfs2x.client.SmartFox.
package sfs2x.client.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SFSRoom implements Room {
    private final int id;
    private final String name;
    // Written by the socket's reader thread, read by the render thread.
    private final List<User> users = new CopyOnWriteArrayList<User>();

    public SFSRoom(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<User> getUserList() {
        return new ArrayList<User>(users);
    }

    public int getUserCount() {
        return users.size();
    }

    public User getUserByName(String userName) {
        for (User u : users) {
            if (u.getName().equals(userName)) {
                return u;
            }
        }
        return null;
    }

    public User getUserById(int userId) {
        for (User u : users) {
            if (u.getId() == userId) {
                return u;
            }
        }
        return null;
    }

    public void addUser(User user) {
        if (getUserById(user.getId()) == null) {
            users.add(user);
        }
    }

    public void removeUser(User user) {
        users.remove(user);
    }

    @Override
    public String toString() {
        return "[Room " + name + " id " + id + " users " + users.size() + "]";
    }
}
