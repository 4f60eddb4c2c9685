/*
 * Stand-in for the T cloud server that the T cloud agent (com.cysanix.tcloud, TcloudAgentService)
 * talks to. A small JDK com.sun.net.httpserver program on 127.0.0.1 that answers from its data file
 * (members and their stored photos, videos and music) and the logins made while it runs.
 * Protocol (the agent's MethodCaller): POST {server url}/{call} with a form body (UTF-8, URL-encoded),
 * reply a JSON object with "result_code" (200 ok, 401 login refused, 403 no session, 404 no such
 * content, 400 bad request):
 *   login {id, password} -> member_number, session
 *   meta/getTagMapList {session, member_number, media_type, channel_type, device_type, request_page,
 *     request_count} -> total_count, items [{mc_key, name, modified}] (the page asked for)
 *   meta/changed {session, media_type, last_date} -> changed (a stored item is newer than last_date)
 *   content/streaming {session, mc_key} -> url of a video;  content/image {session, mc_key} -> url of a photo;
 *   content/download, content/thumbnail {session, mc_key} -> url of any item's bytes / thumbnail
 * GET /content/{mc key} serves the item's bytes, GET /thumbnail/{mc key} a small PNG.
 * Run: java stubs/tcloud-server/src/TcloudServer.java <port> <data file>   (port 0 = a free one;
 * prints LISTENING <port>)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class TcloudServer {
    record Member(String id, String password, String number) {}
    record Media(String member, String type, String key, String modified, String name) {}

    private static final List<Member> members = new ArrayList<>();
    private static final List<Media> media = new ArrayList<>();
    /** Sessions given at login: session -> member number. */
    private static final Map<String, String> sessions = new HashMap<>();
    private static String base;

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 6);
            if (f[0].equals("member")) members.add(new Member(f[1], f[2], f[3]));
            else if (f[0].equals("media")) media.add(new Media(f[1], f[2], f[3], f[4], f[5]));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", TcloudServer::handle);
        server.start();
        System.out.println("LISTENING " + server.getAddress().getPort());
    }

    private static synchronized void handle(HttpExchange e) {
        try {
            String path = e.getRequestURI().getPath();
            if (e.getRequestMethod().equals("GET")) {
                Media item = path.startsWith("/content/") ? find(null, path.substring(9))
                        : path.startsWith("/thumbnail/") ? find(null, path.substring(11)) : null;
                if (item == null) {
                    send(e, 404, "text/plain", new byte[0]);
                } else if (path.startsWith("/content/")) {
                    send(e, 200, "application/octet-stream", (item.name() + " " + item.modified() + "\n").repeat(64).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(e, 200, "image/png", png(item.key().hashCode() & 0xffffff));
                }
                return;
            }
            Map<String, String> p = form(new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(e, 200, "application/json", answer(path.substring(1), p).getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            ex.printStackTrace();
            e.close();
        }
    }

    private static String answer(String call, Map<String, String> p) {
        if (call.equals("login")) {
            for (Member m : members) {
                if (m.id().equals(p.get("id")) && m.password().equals(p.get("password"))) {
                    String session = UUID.randomUUID().toString();
                    sessions.put(session, m.number());
                    return json("result_code", 200, "member_number", m.number(), "session", session);
                }
            }
            return json("result_code", 401);
        }
        String member = sessions.get(p.get("session"));
        if (member == null) return json("result_code", 403);
        switch (call) {
            case "meta/getTagMapList": {
                if (!member.equals(p.get("member_number"))) return json("result_code", 403);
                List<Media> found = new ArrayList<>();
                for (Media m : media) if (m.member().equals(member) && m.type().equals(p.get("media_type"))) found.add(m);
                int page = Integer.parseInt(p.getOrDefault("request_page", "1"));
                int count = Integer.parseInt(p.getOrDefault("request_count", "20"));
                StringBuilder items = new StringBuilder("[");
                for (int i = (page - 1) * count; i < Math.min(found.size(), page * count); i++) {
                    Media m = found.get(i);
                    if (items.length() > 1) items.append(',');
                    items.append(json("mc_key", m.key(), "name", m.name(), "modified", m.modified()));
                }
                return json("result_code", 200, "total_count", found.size(), "items", new Raw(items + "]"));
            }
            case "meta/changed": {
                String last = p.getOrDefault("last_date", "");
                boolean changed = false;
                for (Media m : media) {
                    if (m.member().equals(member) && m.type().equals(p.get("media_type")) && m.modified().compareTo(last) > 0) changed = true;
                }
                return json("result_code", 200, "changed", changed);
            }
            case "content/streaming":
            case "content/image":
            case "content/download":
            case "content/thumbnail": {
                Media m = find(member, p.get("mc_key"));
                String type = call.equals("content/image") ? "PHOTO" : call.equals("content/streaming") ? "VIDEO" : m == null ? null : m.type();
                if (m == null || !m.type().equals(type)) return json("result_code", 404);
                return json("result_code", 200, "url", base + (call.equals("content/thumbnail") ? "/thumbnail/" : "/content/") + m.key());
            }
            default:
                return json("result_code", 400);
        }
    }

    private static Media find(String member, String key) {
        for (Media m : media) if (m.key().equals(key) && (member == null || m.member().equals(member))) return m;
        return null;
    }

    record Raw(String text) {}

    private static String json(Object... kv) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) s.append(',');
            s.append('"').append(kv[i]).append("\":");
            Object v = kv[i + 1];
            if (v instanceof String) s.append('"').append(((String) v).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            else if (v instanceof Raw) s.append(((Raw) v).text());
            else s.append(v);
        }
        return s.append('}').toString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static byte[] png(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) for (int x = 0; x < 32; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange e, int code, String type, byte[] body) throws Exception {
        e.getResponseHeaders().set("Content-Type", type);
        e.sendResponseHeaders(code, body.length);
        try (OutputStream out = e.getResponseBody()) {
            out.write(body);
        }
    }
}
