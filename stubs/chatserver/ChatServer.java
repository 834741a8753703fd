// Chat server stand-in for the SmartFoxServer 2X server the app was written against: logs users in,
// keeps rooms, broadcasts room events and answers extension requests from a JSON world file. It holds
// no app logic. Talks to sfs2x.client.SmartFox, one JSON message per line; serves the world's images
// over HTTP. Usage: ChatServer <worldFile.json> [port=9933] [httpPort=8099]
// (or -Dchatserver.world, -Dchatserver.port, -Dchatserver.httpPort).
package chatserver;

import com.smartfoxserver.v2.entities.data.SFSObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class ChatServer {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    private final SFSObject world;
    private final File imageDir;
    private final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
    private final Map<String, Integer> accountUids = new HashMap<String, Integer>();
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "pushes");
            t.setDaemon(true);
            return t;
        }
    });
    private int nextUserId = 1;
    private int nextUid = 1;
    private int guests;
    private int sessions;

    private static final class Room {
        final int id;
        final String name;
        final int maxUsers;
        final List<Member> users = new ArrayList<Member>();

        Room(int id, String name, int maxUsers) {
            this.id = id;
            this.name = name;
            this.maxUsers = maxUsers;
        }
    }

    /** A logged-in user, or a resident (session == null). */
    private static final class Member {
        final int id;
        final String name;
        final SFSObject vars = new SFSObject();
        Session session;
        Room room;

        Member(int id, String name) {
            this.id = id;
            this.name = name;
        }

        SFSObject toSFS() {
            return msg(null, "id", id, "name", name, "vars", vars);
        }
    }

    public static void main(String[] args) throws IOException {
        String worldFile = args.length > 0 ? args[0] : System.getProperty("chatserver.world", "stubs/world/world.json");
        int port = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("chatserver.port", "9933"));
        int httpPort = Integer.parseInt(args.length > 2 ? args[2] : System.getProperty("chatserver.httpPort", "8099"));
        ChatServer server = new ChatServer(new File(worldFile));
        server.serveImages(httpPort);
        server.listen(port);
    }

    public ChatServer(File worldFile) throws IOException {
        world = SFSObject.fromJson(new String(Files.readAllBytes(worldFile.toPath()), StandardCharsets.UTF_8));
        String dir = world.containsKey("imageDir") ? world.getUtfString("imageDir") : "images";
        imageDir = new File(worldFile.getAbsoluteFile().getParentFile(), dir);
        int maxUid = 0;
        for (SFSObject a : list(world.get("accounts"))) {
            accountUids.put(a.getUtfString("name"), a.getInt("uid"));
            maxUid = Math.max(maxUid, a.getInt("uid"));
        }
        for (SFSObject r : list(world.get("rooms"))) {
            Room room = addRoom(r.getUtfString("name"), r.containsKey("maxUsers") ? r.getInt("maxUsers") : 30);
            for (SFSObject res : list(r.get("residents"))) {
                Member m = new Member(nextUserId++, res.getUtfString("name"));
                for (String key : res.getKeys()) {
                    if (!key.equals("name")) {
                        m.vars.put(key, res.get(key));
                    }
                }
                m.room = room;
                room.users.add(m);
                if (res.getInt("uid") != null) {
                    maxUid = Math.max(maxUid, res.getInt("uid"));
                }
            }
        }
        if (!rooms.containsKey("CGEntry")) {
            addRoom("CGEntry", 30);
        }
        nextUid = maxUid + 1;
    }

    private Room addRoom(String name, int maxUsers) {
        Room room = new Room(rooms.size() + 1, name, maxUsers);
        rooms.put(name, room);
        return room;
    }

    public void listen(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, LOOPBACK);
        System.out.println("ChatServer: chat on " + LOOPBACK.getHostAddress() + ":" + port + ", rooms " + rooms.keySet());
        while (true) {
            Socket socket = server.accept();
            Thread t = new Thread(new Session(socket, ++sessions), "session-" + sessions);
            t.setDaemon(true);
            t.start();
        }
    }

    public void serveImages(int httpPort) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(LOOPBACK, httpPort), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String name = ex.getRequestURI().getPath().substring(1);
                File f = new File(imageDir, name);
                boolean found = f.isFile() && "GET".equals(ex.getRequestMethod())
                        && f.getCanonicalPath().startsWith(imageDir.getCanonicalPath() + File.separator);
                byte[] body = found ? Files.readAllBytes(f.toPath()) : "not found\n".getBytes(StandardCharsets.UTF_8);
                String type = URLConnection.guessContentTypeFromName(name);
                ex.getResponseHeaders().set("Content-Type", found && type != null ? type : "application/octet-stream");
                ex.sendResponseHeaders(found ? 200 : 404, body.length);
                ex.getResponseBody().write(body);
                ex.close();
                System.out.println("http GET /" + name + " -> " + (found ? 200 : 404));
            }
        });
        http.start();
        System.out.println("ChatServer: images from " + imageDir + " on http://" + LOOPBACK.getHostAddress() + ":" + httpPort + "/");
    }

    private final class Session implements Runnable {
        final Socket socket;
        final int number;
        Writer out;
        Member user;

        Session(Socket socket, int number) {
            this.socket = socket;
            this.number = number;
        }

        public void run() {
            log("connected from " + socket.getRemoteSocketAddress());
            try {
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    log("-> " + line);
                    try {
                        SFSObject msg = SFSObject.fromJson(line);
                        synchronized (ChatServer.this) {
                            handle(this, msg);
                        }
                    } catch (RuntimeException e) {
                        log("bad request: " + e);
                    }
                }
            } catch (IOException e) {
                // dropped
            }
            synchronized (ChatServer.this) {
                leave(user);
                user = null;
            }
            log("disconnected");
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        void send(SFSObject msg) {
            String line = msg.toJson();
            log("<- " + line);
            try {
                synchronized (this) {
                    out.write(line + "\n");
                    out.flush();
                }
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        void log(String text) {
            if (text.length() > 300) {
                text = text.substring(0, 300) + "...";
            }
            System.out.println("[" + number + (user != null ? " " + user.name : "") + "] " + text);
        }
    }

    private void handle(Session s, SFSObject msg) {
        String t = msg.getUtfString("t");
        Member m = s.user;
        if ("login".equals(t)) {
            login(s, msg.getUtfString("un"));
        } else if ("ext".equals(t)) {
            Object params = msg.get("params");
            s.send(answer(msg.getUtfString("cmd"), params instanceof SFSObject ? (SFSObject) params : new SFSObject()));
        } else if (m == null) {
            s.log("not logged in, ignored");
        } else if ("join".equals(t)) {
            join(s, m, msg.getUtfString("room"));
        } else if ("pubMsg".equals(t) && m.room != null) {
            broadcast(m.room, msg("pubMsg", "room", m.room.id, "user", m.id, "msg", msg.getUtfString("msg")), null);
        } else if ("setVars".equals(t)) {
            SFSObject vars = (SFSObject) msg.get("vars");
            for (String key : vars.getKeys()) {
                m.vars.put(key, vars.get(key));
            }
            SFSObject update = msg("vars", "user", m.id, "vars", vars);
            if (m.room != null) {
                broadcast(m.room, update, null);
            } else {
                s.send(update);
            }
        }
    }

    private void login(final Session s, String userName) {
        String un = userName == null ? "" : userName;
        if (list(world.get("bannedLogins"), Object.class).contains(un)) {
            s.send(msg("loginError", "errorMessage", "User " + un + " is banned", "errorCode", 2));
            return;
        }
        leave(s.user);
        String name = un.isEmpty() || un.toLowerCase().startsWith("guest") ? "Guest#" + (++guests) : un;
        Integer uid = accountUids.get(name);
        final Member m = new Member(nextUserId++, name);
        m.vars.putInt("uid", uid != null ? uid : nextUid++);
        m.session = s;
        s.user = m;
        s.send(msg("login", "user", m.toSFS(), "data", new SFSObject()));
        for (final SFSObject push : list(world.get("pushes"))) {
            Double after = push.getDouble("after");
            long delay = after == null ? 0 : (long) (after * 1000);
            timers.schedule(new Runnable() {
                public void run() {
                    synchronized (ChatServer.this) {
                        if (s.user == m) {
                            s.send(msg("ext", "cmd", push.getUtfString("cmd"), "params", withSuccess((SFSObject) push.get("params"))));
                        }
                    }
                }
            }, delay, TimeUnit.MILLISECONDS);
        }
    }

    private void join(Session s, Member m, String roomName) {
        Room r = rooms.get(roomName);
        if (r == null) {
            s.send(msg("roomJoinError", "errorMessage", "Room " + roomName + " does not exist", "errorCode", 22));
            return;
        }
        if (m.room != r) {
            if (r.users.size() >= r.maxUsers) {
                s.send(msg("roomJoinError", "errorMessage", "Room " + roomName + " is full", "errorCode", 20));
                return;
            }
            // A member is in at most one room here, so joining another room first leaves the
            // current one. SmartFoxServer 2X lets a user be joined to several rooms at once.
            leave(m);
            r.users.add(m);
            m.room = r;
            broadcast(r, msg("userEnter", "room", r.id, "user", m.toSFS()), m);
            broadcast(r, msg("userCount", "room", r.id, "count", r.users.size()), m);
        }
        List<Object> users = new ArrayList<Object>();
        for (Member u : r.users) {
            users.add(u.toSFS());
        }
        s.send(msg("roomJoin", "room", msg(null, "id", r.id, "name", r.name, "users", users)));
    }

    private void leave(Member m) {
        if (m == null || m.room == null) {
            return;
        }
        Room r = m.room;
        r.users.remove(m);
        m.room = null;
        broadcast(r, msg("userExit", "room", r.id, "user", m.id), null);
        broadcast(r, msg("userCount", "room", r.id, "count", r.users.size()), null);
    }

    private void broadcast(Room r, SFSObject msg, Member except) {
        for (Member u : r.users) {
            if (u.session != null && u != except) {
                u.session.send(msg);
            }
        }
    }

    /** The first response listed for cmd whose "when" fields all equal the request's params. */
    private SFSObject answer(String cmd, SFSObject request) {
        SFSObject responses = (SFSObject) world.get("responses");
        SFSObject entry = null;
        for (SFSObject e : list(responses != null ? responses.get(cmd) : null)) {
            if (matches((SFSObject) e.get("when"), request)) {
                entry = e;
                break;
            }
        }
        SFSObject params = new SFSObject();
        String replyCmd = cmd;
        if (entry == null) {
            params.putBool("success", false);
            params.putUtfString("errorMessage", "no answer in world file");
        } else {
            params = withSuccess((SFSObject) entry.get("params"));
            if (entry.containsKey("cmd")) {
                replyCmd = entry.getUtfString("cmd");
            }
        }
        if (request.containsKey("requestId")) {
            params.put("requestId", request.get("requestId"));
        }
        return msg("ext", "cmd", replyCmd, "params", params);
    }

    /** A copy of the world file's params, with success true unless they set it. */
    private static SFSObject withSuccess(SFSObject p) {
        SFSObject copy = new SFSObject();
        for (String key : p != null ? p.getKeys() : Collections.<String>emptySet()) {
            copy.put(key, p.get(key));
        }
        if (!copy.containsKey("success")) {
            copy.putBool("success", true);
        }
        return copy;
    }

    private static boolean matches(SFSObject when, SFSObject request) {
        if (when == null) {
            return true;
        }
        for (String key : when.getKeys()) {
            Object w = when.get(key);
            Object r = request.get(key);
            if (w instanceof Number && r instanceof Number) {
                if (((Number) w).doubleValue() != ((Number) r).doubleValue()) {
                    return false;
                }
            } else if (w == null ? r != null : !w.equals(r)) {
                return false;
            }
        }
        return true;
    }

    private static SFSObject msg(String type, Object... keyValues) {
        SFSObject o = new SFSObject();
        if (type != null) {
            o.putUtfString("t", type);
        }
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private static List<SFSObject> list(Object value) {
        return list(value, SFSObject.class);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Object value, Class<T> type) {
        return value instanceof List ? (List<T>) value : Collections.<T>emptyList();
    }
}
