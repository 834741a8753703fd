// Stand-in for the SmartFoxServer 2X Java client: one TCP socket to chatserver.ChatServer, one JSON
// message per line each way; keeps the joined room, its users and their variables up to date.
package sfs2x.client;

import com.smartfoxserver.v2.entities.data.SFSObject;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.SFSUserVariable;
import sfs2x.client.requests.IRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmartFox {
    private final Map<String, List<IEventListener>> listeners = new HashMap<String, List<IEventListener>>();
    private volatile Link link;
    private volatile SFSUser mySelf;
    private volatile SFSRoom lastJoinedRoom;

    private static final class Link {
        final Socket socket = new Socket();
        volatile Writer out;
        volatile boolean closedByUser;
    }

    public synchronized void addEventListener(String type, IEventListener listener) {
        List<IEventListener> list = listeners.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<IEventListener>();
            listeners.put(type, list);
        }
        list.add(listener);
    }

    public void connect(final String host, final int port) {
        if (isConnected()) {
            return;
        }
        final Link l = new Link();
        link = l;
        Thread reader = new Thread(new Runnable() {
            public void run() {
                BufferedReader in;
                try {
                    l.socket.connect(new InetSocketAddress(host, port), 10000);
                    in = new BufferedReader(new InputStreamReader(l.socket.getInputStream(), StandardCharsets.UTF_8));
                    l.out = new OutputStreamWriter(l.socket.getOutputStream(), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    close(l);
                    fire(SFSEvent.CONNECTION, "success", Boolean.FALSE, "errorMessage", String.valueOf(e.getMessage()));
                    return;
                }
                fire(SFSEvent.CONNECTION, "success", Boolean.TRUE);
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        try {
                            handle(SFSObject.fromJson(line));
                        } catch (RuntimeException e) {
                            System.err.println("SmartFox: bad message " + line + ": " + e);
                        }
                    }
                } catch (IOException e) {
                    // the socket dropped, or disconnect() closed it
                }
                close(l);
                if (link == l) {
                    clearModel();
                }
                // Only "manual" or "unknown" reaches listeners here, while the real client can
                // also report "idle", "kick" or "ban" as sent by the server.
                fire(SFSEvent.CONNECTION_LOST, "reason", l.closedByUser ? "manual" : "unknown");
            }
        }, "SmartFox-reader");
        reader.setDaemon(true);
        reader.start();
    }

    public void disconnect() {
        Link l = link;
        if (l != null) {
            l.closedByUser = true;
            close(l);
        }
    }

    private void close(Link l) {
        try {
            l.socket.close();
        } catch (IOException ignored) {
        }
    }

    public boolean isConnected() {
        Link l = link;
        return l != null && l.out != null && !l.closedByUser && !l.socket.isClosed();
    }

    public void send(IRequest request) {
        Link l = link;
        if (!isConnected()) {
            return;
        }
        try {
            synchronized (l) {
                l.out.write(request.toJson() + "\n");
                l.out.flush();
            }
        } catch (IOException e) {
            fire(SFSEvent.SOCKET_ERROR, "errorMessage", e.getMessage());
            close(l);
        }
    }

    public User getMySelf() {
        return mySelf;
    }

    public Room getLastJoinedRoom() {
        return lastJoinedRoom;
    }

    /** Only the last joined room is known here: a join leaves the room before. */
    public Room getRoomByName(String name) {
        // Unlike this stub, the real client looks the name up in its room manager, which can also
        // hold rooms the client has not joined.
        Room r = lastJoinedRoom;
        return r != null && r.getName().equals(name) ? r : null;
    }

    private void clearModel() {
        mySelf = null;
        lastJoinedRoom = null;
    }

    private void handle(SFSObject msg) {
        String t = msg.getUtfString("t");
        SFSRoom room = lastJoinedRoom;
        Integer roomId = msg.getInt("room");
        if ("ext".equals(t)) {
            Object params = msg.get("params");
            fire(SFSEvent.EXTENSION_RESPONSE, "cmd", msg.getUtfString("cmd"),
                    "params", params instanceof SFSObject ? params : new SFSObject());
        } else if ("login".equals(t)) {
            clearModel();
            SFSObject o = (SFSObject) msg.get("user");
            SFSUser me = new SFSUser(o.getInt("id"), o.getUtfString("name"));
            setVariables(me, (SFSObject) o.get("vars"));
            mySelf = me;
            Object data = msg.get("data");
            fire(SFSEvent.LOGIN, "user", me, "data", data instanceof SFSObject ? data : new SFSObject());
        } else if ("loginError".equals(t) || "roomJoinError".equals(t)) {
            fire(t, "errorMessage", msg.getUtfString("errorMessage"),
                    "errorCode", Short.valueOf(msg.getInt("errorCode").shortValue()));
        } else if ("roomJoin".equals(t)) {
            SFSObject r = (SFSObject) msg.get("room");
            SFSRoom joined = new SFSRoom(r.getInt("id"), r.getUtfString("name"));
            for (Object u : (List<?>) r.get("users")) {
                joined.addUser(user((SFSObject) u));
            }
            lastJoinedRoom = joined;
            fire(SFSEvent.ROOM_JOIN, "room", joined);
        } else if ("vars".equals(t)) {
            int userId = msg.getInt("user");
            User u = room != null ? room.getUserById(userId) : null;
            if (u == null && mySelf != null && mySelf.getId() == userId) {
                u = mySelf;
            }
            if (u != null) {
                List<String> changed = setVariables(u, (SFSObject) msg.get("vars"));
                fire(SFSEvent.USER_VARIABLES_UPDATE, "user", u, "changedVars", changed);
            }
        } else if (room == null || roomId == null || room.getId() != roomId) {
            // about a room this client has already left
        } else if ("userEnter".equals(t)) {
            SFSUser u = user((SFSObject) msg.get("user"));
            room.addUser(u);
            fire(SFSEvent.USER_ENTER_ROOM, "user", u, "room", room);
        } else if ("userExit".equals(t)) {
            User u = room.getUserById(msg.getInt("user"));
            if (u != null) {
                room.removeUser(u);
                fire(SFSEvent.USER_EXIT_ROOM, "user", u, "room", room);
            }
        } else if ("userCount".equals(t)) {
            fire(SFSEvent.USER_COUNT_CHANGE, "room", room, "uCount", msg.getInt("count"));
        } else if ("pubMsg".equals(t)) {
            fire(SFSEvent.PUBLIC_MESSAGE, "room", room, "sender", room.getUserById(msg.getInt("user")),
                    "message", msg.getUtfString("msg"));
        }
    }

    /** One id, one User object: mySelf is also the one in the room's user list. */
    private SFSUser user(SFSObject o) {
        int id = o.getInt("id");
        SFSUser u = mySelf != null && mySelf.getId() == id ? mySelf : null;
        if (u == null && lastJoinedRoom != null) {
            u = (SFSUser) lastJoinedRoom.getUserById(id);
        }
        if (u == null) {
            u = new SFSUser(id, o.getUtfString("name"));
        }
        setVariables(u, (SFSObject) o.get("vars"));
        return u;
    }

    private static List<String> setVariables(User u, SFSObject vars) {
        List<String> changed = new ArrayList<String>();
        if (vars != null) {
            for (String key : vars.getKeys()) {
                u.setVariable(new SFSUserVariable(key, vars.get(key)));
                changed.add(key);
            }
        }
        return changed;
    }

    private void fire(String type, Object... keyValues) {
        Map<String, Object> args = new HashMap<String, Object>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        List<IEventListener> list;
        synchronized (this) {
            list = listeners.get(type);
        }
        if (list == null) {
            return;
        }
        SFSEvent event = new SFSEvent(type, args);
        for (IEventListener l : list) {
            l.dispatch(event);
        }
    }
}
