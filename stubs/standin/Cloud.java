package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the xCloud account server, under /cloud/...: users and the routers bound to them
 * kept in memory, passwords checked, sessions by token, mails recorded (see {@link #mails()}),
 * WAN connect to a bound router, heartbeat and the user's avatar. Requests are JSON POSTs, answers
 * JSON with "code" (0 = success).
 */
public class Cloud {

    private static final String EMAIL = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
    private static final int REGISTER_PER_MINUTE = 10;
    private static final int MAILS_PER_DAY = 5;
    private static final long SESSION_TTL = 120000; // a session without heartbeat ends

    /** A mail the server sent: kind "retrieve" (password reset) or "change" (change password). */
    public static class Mail {
        public final String to, kind, text;
        public final long time = System.currentTimeMillis();

        Mail(String to, String kind, String text) {
            this.to = to;
            this.kind = kind;
            this.text = text;
        }
    }

    private static class Account {
        String userId, userName, password;
        byte[] head;
        int headVersion;
    }

    private static class Bound {
        String userId, uuid, name, mac;
        int deviceType; // 1 a router, 2 a downloader
    }

    private static class Session {
        String userId;
        String wan; // "ip:port" of the router connected over the WAN
        long lastBeat;
    }

    private static final Map<String, Account> USERS = new LinkedHashMap<>(); // by lowercased name
    private static final Map<String, Bound> DEVICES = new LinkedHashMap<>(); // by uuid
    private static final Map<String, Session> SESSIONS = new HashMap<>(); // by token
    private static final List<Mail> MAILS = new ArrayList<>();
    private static final List<Long> REGISTERS = new ArrayList<>();
    private static String host;
    private static int port;

    static void register(HttpServer server) {
        host = server.getAddress().getAddress().getHostAddress();
        port = server.getAddress().getPort();
        server.createContext("/cloud/", ex -> {
            try {
                handle(ex);
            } catch (RuntimeException e) {
                StandInServer.send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** The mails sent so far. */
    public static synchronized List<Mail> mails() {
        return new ArrayList<>(MAILS);
    }

    /** Forgets every user, router, session and mail (for tests). */
    public static synchronized void reset() {
        USERS.clear();
        DEVICES.clear();
        SESSIONS.clear();
        MAILS.clear();
        REGISTERS.clear();
    }

    /** Binds a router to a user (called by the router when its owner binds it). */
    public static synchronized void bind(String userId, String uuid, String name, String mac) {
        bind(userId, uuid, name, mac, 1);
    }

    /** Binds a router (deviceType 1) or a downloader (2) to a user. */
    public static synchronized void bind(String userId, String uuid, String name, String mac, int deviceType) {
        Bound b = new Bound();
        b.deviceType = deviceType;
        b.userId = userId;
        b.uuid = uuid;
        b.name = name;
        b.mac = mac;
        DEVICES.put(uuid, b);
    }

    /** Sets a user's avatar image (the user changes it on the account web site). */
    public static synchronized void setHead(String userName, byte[] image) {
        Account a = USERS.get(userName.toLowerCase());
        a.head = image;
        a.headVersion++;
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/cloud".length());
        if (path.startsWith("/head/")) { // the avatar image
            Account a = byId(path.substring("/head/".length()));
            if (a == null || a.head == null) {
                StandInServer.send(ex, 404, "text/plain", new byte[0]);
            } else {
                StandInServer.send(ex, 200, "image/png", a.head);
            }
            return;
        }
        byte[] raw = StandInServer.body(ex);
        JsonObject in = raw.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject out = new JsonObject();
        Session session = SESSIONS.get(str(in, "token"));
        if (session != null && System.currentTimeMillis() - session.lastBeat > SESSION_TTL) {
            SESSIONS.remove(str(in, "token"));
            session = null;
        }
        if (session != null) {
            session.lastBeat = System.currentTimeMillis();
        }
        int code = 0;
        switch (path) {
            case "/user/register":
                code = register(str(in, "userName"), str(in, "password"));
                break;
            case "/user/login": {
                Account a = USERS.get(str(in, "userName").toLowerCase());
                if (a == null || !a.password.equals(str(in, "password"))) {
                    code = -1;
                    break;
                }
                Session s = new Session();
                s.userId = a.userId;
                s.lastBeat = System.currentTimeMillis();
                String token = UUID.randomUUID().toString();
                SESSIONS.put(token, s);
                JsonObject user = new JsonObject();
                user.addProperty("userId", a.userId);
                user.addProperty("userName", a.userName);
                out.addProperty("token", token);
                out.add("userInfo", user);
                out.addProperty("authMobliePhone", "");
                out.addProperty("realNameAuth", 0);
                out.add("deviceList", devices(a.userId));
                break;
            }
            case "/user/retrieve":
                code = mail(str(in, "email"), "retrieve", null);
                break;
            case "/user/change":
                code = mail(str(in, "userName"), "change", str(in, "lang"));
                break;
            case "/user/head": {
                Account a = byId(str(in, "userId"));
                if (a == null || a.head == null) {
                    code = -1;
                } else {
                    out.addProperty("url", "http://" + host + ":" + port + "/cloud/head/" + a.userId + "?v=" + a.headVersion);
                }
                break;
            }
            case "/device/wan": {
                String addr = str(in, "ip") + ":" + str(in, "port");
                if (session == null) {
                    code = -1;
                } else if (devices(session.userId).size() == 0 || !addr.equals(host + ":" + port)) {
                    code = -2; // no router of this user at that address
                } else {
                    session.wan = addr;
                }
                break;
            }
            case "/device/disconnect":
                if (session == null) {
                    code = -1;
                } else {
                    session.wan = null;
                }
                break;
            case "/heart":
                if (session == null) {
                    code = -1;
                } else {
                    out.addProperty("wan", Router.isOnline() ? session.wan : null); // a router that stops answering is offline
                }
                break;
            default:
                StandInServer.send(ex, 404, "text/plain", new byte[0]);
                return;
        }
        out.addProperty("code", code);
        StandInServer.sendJson(ex, out.toString());
    }

    /** 0 registered, -1 bad e-mail or empty password, -2 exists, -3 too many registrations. */
    private static int register(String userName, String password) {
        if (!userName.matches(EMAIL) || password.isEmpty()) {
            return -1;
        }
        if (USERS.containsKey(userName.toLowerCase())) {
            return -2;
        }
        long now = System.currentTimeMillis();
        REGISTERS.removeIf(t -> now - t > 60000);
        if (REGISTERS.size() >= REGISTER_PER_MINUTE) {
            return -3;
        }
        REGISTERS.add(now);
        Account a = new Account();
        a.userId = String.valueOf(10001 + USERS.size());
        a.userName = userName;
        a.password = password;
        USERS.put(userName.toLowerCase(), a);
        return 0;
    }

    /** Records a mail: 0 sent, -9 empty, -7 bad e-mail, -13 no such user, -24 bad language, -19 over today's limit. */
    private static int mail(String to, String kind, String lang) {
        if (to.isEmpty()) {
            return -9;
        }
        if (!to.matches(EMAIL)) {
            return -7;
        }
        if (!USERS.containsKey(to.toLowerCase())) {
            return -13;
        }
        if (lang != null && !lang.equals("cn") && !lang.equals("en")) {
            return -24;
        }
        long dayAgo = System.currentTimeMillis() - 86400000L;
        int today = 0;
        for (Mail m : MAILS) {
            if (m.to.equalsIgnoreCase(to) && m.time > dayAgo) {
                today++;
            }
        }
        if (today >= MAILS_PER_DAY) {
            return -19;
        }
        String code = UUID.randomUUID().toString().substring(0, 8);
        MAILS.add(new Mail(to, kind, (kind.equals("change") ? "Change" : "Reset")
                + " your xCloud password with code " + code));
        return 0;
    }

    private static JsonArray devices(String userId) {
        JsonArray list = new JsonArray();
        for (Bound b : DEVICES.values()) {
            if (b.userId.equals(userId)) {
                JsonObject d = new JsonObject();
                d.addProperty("uuid", b.uuid);
                d.addProperty("name", b.name);
                d.addProperty("mac", b.mac);
                d.addProperty("ip", host);
                d.addProperty("port", port);
                d.addProperty("deviceType", b.deviceType);
                list.add(d);
            }
        }
        return list;
    }

    private static Account byId(String userId) {
        for (Account a : USERS.values()) {
            if (a.userId.equals(userId)) {
                return a;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
