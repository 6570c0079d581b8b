/*
 * Local replacement of the app's server, for runs and tests on this machine. It listens on
 * 127.0.0.1 and answers every *.php call of OhMyGifApi under /app/, the ad placement request
 * (GET /app/placement.php) and the media files the GIF urls name (/app/media/NAME.mp4|jpg|gif).
 * Users, seen lists, votes, favourites, comments, stats and reports live in memory; the GIFs come
 * from gifs.json ("age" = seconds before the server starts) and the ad units from placements.json,
 * both read from the class path (/server/) or else from stubs/server/.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppServer implements HttpHandler {

    private static final String[] CATEGORIES = {"normal", "violent", "sexy", "kids", "animals", "sports"};
    private static final String[] MEDIA_TYPES = {"mp4", "video/mp4", "jpg", "image/jpeg", "gif", "image/gif"};

    private static class Gif {
        long id, timestamp;
        String file;
        int votes, positives, category;
    }

    private static class User {
        long id;
        String name, password, email, country = "";
        Set<Long> favorites = new LinkedHashSet<Long>();
        Map<String, Integer> stats = new HashMap<String, Integer>();
    }

    private static class Comment {
        long id, gifId, userId, timestamp;
        String username, text, lang;
        int votes, positives;
        Set<Long> voters = new HashSet<Long>();
    }

    private final HttpServer http;
    private final List<Gif> gifs = new ArrayList<Gif>();
    private final JSONObject placements;
    private final List<User> users = new ArrayList<User>();
    private final List<Comment> comments = new ArrayList<Comment>();
    /** Seen GIF ids per identity ("u<user id>" or "d<device id>"). */
    private final Map<String, Set<Long>> seen = new HashMap<String, Set<Long>>();
    /** "identity/gifId" → vote (1 up, 0 down). */
    private final Map<String, Integer> gifVotes = new HashMap<String, Integer>();
    /** "g<gifId>/identity" or "c<commentId>/identity" → reason and description. */
    private final Map<String, String> reports = new HashMap<String, String>();
    private final Map<String, Integer> unlicensedRetries = new HashMap<String, Integer>();
    private String messageEn, messageEs, messageUrl;
    private long nextUserId = 5000000L, nextCommentId = 1L;
    /** While set, every reply carries stat 30: the service has ended. */
    private volatile boolean finished;

    private AppServer(int port) throws Exception {
        JSONObject data = new JSONObject(new String(read("gifs.json"), "UTF-8"));
        long now = System.currentTimeMillis() / 1000L;
        JSONArray list = data.getJSONArray("gifs");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Gif g = new Gif();
            g.id = o.getLong("id");
            g.file = o.getString("file");
            g.timestamp = now - o.getLong("age");
            g.votes = o.getInt("votes");
            g.positives = o.getInt("positives");
            for (int c = 0; c < CATEGORIES.length; c++) {
                if (CATEGORIES[c].equals(o.getString("category"))) {
                    g.category = c;
                }
            }
            gifs.add(g);
        }
        messageEn = data.optString("message_en", null);
        messageEs = data.optString("message_es", null);
        messageUrl = data.optString("message_url", null);
        placements = new JSONObject(new String(read("placements.json"), "UTF-8"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/app/", this);
        http.start();
    }

    /** Starts the server on the given port (0 = any free port). */
    public static AppServer start(int port) {
        try {
            return new AppServer(port);
        } catch (Exception e) {
            throw new RuntimeException("server did not start", e);
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/app/";
    }

    public void stop() {
        http.stop(0);
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /** The message that login.php answers (message_en / message_es / message_url); null sends none. */
    public synchronized void setMessages(String en, String es, String url) {
        messageEn = en;
        messageEs = es;
        messageUrl = url;
    }

    public static void main(String[] args) {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println(server.getBaseUrl());
    }

    private static byte[] read(String name) throws IOException {
        InputStream in = AppServer.class.getResourceAsStream("/server/" + name);
        if (in == null) {
            in = new FileInputStream(new File("stubs/server", name));
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (form != null) {
            for (String pair : form.split("&")) {
                int i = pair.indexOf('=');
                if (pair.length() > 0) {
                    map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring("/app/".length());
            if (name.startsWith("media/")) {
                sendMedia(exchange, name.substring("media/".length()));
                return;
            }
            Map<String, String> p = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                p.putAll(parseForm(new String(readBody(exchange.getRequestBody()), "UTF-8")));
            }
            JSONObject reply;
            synchronized (this) {
                reply = answer(name, p);
            }
            if (reply != null && finished) {
                reply.put("stat", 30);
            }
            if (reply == null) {
                send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", ascii(reply.toString()).getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The app reads replies in the platform charset, so every non-ASCII char goes out as \\uXXXX. */
    private static String ascii(String json) {
        StringBuilder b = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }

    /** Any NAME of a GIF in the data is served from the placeholder file of its extension. */
    private void sendMedia(HttpExchange exchange, String file) throws IOException {
        int dot = file.lastIndexOf('.');
        for (int i = 0; dot > 0 && i < MEDIA_TYPES.length; i += 2) {
            if (MEDIA_TYPES[i].equals(file.substring(dot + 1)) && gifByFile(file.substring(0, dot)) != null) {
                send(exchange, 200, MEDIA_TYPES[i + 1], read("media/placeholder." + MEDIA_TYPES[i]));
                return;
            }
        }
        send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
    }

    private synchronized Gif gifByFile(String file) {
        for (Gif g : gifs) {
            if (g.file.equals(file)) {
                return g;
            }
        }
        return null;
    }

    private Gif gif(long id) {
        for (Gif g : gifs) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    private User user(String field, String value) {
        for (User u : users) {
            if ("id".equals(field) ? String.valueOf(u.id).equals(value)
                    : ("name".equals(field) ? u.name : u.email).equalsIgnoreCase(value)) {
                return u;
            }
        }
        return null;
    }

    /** The user whose id and password are given, or null. */
    private User login(String userId, String password) {
        User u = user("id", userId);
        return u != null && u.password.equals(password) ? u : null;
    }

    /** "u<id>" for a user with the right password, "d<devid>" for no user (id 0 or none), null for wrong credentials. */
    private String identity(String userId, String password, String devid) {
        if (userId == null || userId.length() == 0 || Long.parseLong(userId) == 0L) {
            return "d" + devid;
        }
        User u = login(userId, password);
        return u == null ? null : "u" + u.id;
    }

    private Set<Long> seenBy(String who) {
        Set<Long> set = seen.get(who);
        if (set == null) {
            set = new HashSet<Long>();
            seen.put(who, set);
        }
        return set;
    }

    private static JSONObject stat(int stat) throws Exception {
        return new JSONObject().put("stat", stat);
    }

    private static JSONObject packet(Map<String, String> p, String name) throws Exception {
        return new JSONObject(p.get(name));
    }

    /** A GIF list reply; categ is the GIF's rank in top lists, else its category index. */
    private JSONObject gifList(int stat, List<Gif> list, String who, boolean ranked) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            Gif g = list.get(i);
            array.put(new JSONObject().put("gif_id", g.id).put("url", getBaseUrl() + "media/" + g.file + ".mp4")
                    .put("votes", g.votes).put("pvotes", g.positives).put("timestamp", g.timestamp)
                    .put("visited", seenBy(who).contains(g.id) ? 1 : 0).put("voted", gifVotes.containsKey(who + "/" + g.id) ? 1 : 0)
                    .put("categ", ranked ? i + 1 : g.category));
        }
        return stat(stat).put("gifs", array);
    }

    /** The GIFs whose category flag is 1 in the request's category JSON (all without one). */
    private List<Gif> inCategories(String categoryJson) throws Exception {
        JSONObject flags = categoryJson == null ? null : new JSONObject(categoryJson);
        List<Gif> list = new ArrayList<Gif>();
        for (Gif g : gifs) {
            if (flags == null || flags.optInt(CATEGORIES[g.category], 0) == 1) {
                list.add(g);
            }
        }
        return list;
    }

    private static List<Gif> newestFirst(List<Gif> list) {
        Collections.sort(list, new Comparator<Gif>() {
            @Override
            public int compare(Gif a, Gif b) {
                return a.timestamp == b.timestamp ? 0 : (a.timestamp > b.timestamp ? -1 : 1);
            }
        });
        return list;
    }

    private int score(User u) {
        int score = 0;
        for (String key : gifVotes.keySet()) {
            score += key.startsWith("u" + u.id + "/") ? 2 : 0;
        }
        for (Comment c : comments) {
            score += (c.userId == u.id ? 5 : 0) + (c.voters.contains(u.id) ? 1 : 0);
        }
        Integer awards = u.stats.get("s1400");
        return score + (awards == null ? 0 : 10 * awards);
    }

    private JSONObject answer(String name, Map<String, String> p) throws Exception {
        String devid = p.get("devid");
        if (name.equals("login.php")) {
            User u = user("name", p.get("username"));
            if (u == null || !u.password.equals(p.get("password"))) {
                return stat(5);
            }
            u.country = p.containsKey("country") ? p.get("country").toLowerCase() : u.country;
            return stat(0).put("user_id", u.id).put("message_en", messageEn).put("message_es", messageEs)
                    .put("message_url", messageUrl);
        } else if (name.equals("register.php")) {
            if (p.get("password").length() < 5) {
                return stat(7);
            } else if (user("name", p.get("username")) != null) {
                return stat(9);
            } else if (user("email", p.get("email")) != null) {
                return stat(10);
            }
            User u = new User();
            u.id = nextUserId++;
            u.name = p.get("username");
            u.password = p.get("password");
            u.email = p.get("email");
            users.add(u);
            return stat(0).put("user_id", u.id);
        } else if (name.equals("change_pass.php")) {
            User u = user("name", p.get("username"));
            if (u == null || !u.password.equals(p.get("password"))) {
                return stat(5);
            } else if (p.get("newpassword").length() < 5) {
                return stat(7);
            }
            u.password = p.get("newpassword");
            return stat(0);
        } else if (name.equals("forgot_password.php") || name.equals("resend_activation_email.php")) {
            if (!p.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return stat(8);
            }
            return stat(user("email", p.get("email")) == null ? 24 : 0);
        } else if (name.equals("get_gifs.php") || name.equals("get_gifs_registered.php") || name.equals("get_gifs_offline.php")) {
            String who = name.equals("get_gifs.php") ? "d" + devid : identity(p.get("user_id"), p.get("user_pass"), devid);
            if (who == null) {
                return gifList(5, new ArrayList<Gif>(), "", false);
            }
            long cursor = p.containsKey("date_timestamp") ? Long.parseLong(p.get("date_timestamp")) : Long.MAX_VALUE;
            int quantity = p.containsKey("quantity") ? Integer.parseInt(p.get("quantity")) : 10;
            List<Gif> list = new ArrayList<Gif>();
            for (Gif g : newestFirst(inCategories(p.get("category")))) {
                if (list.size() < quantity && g.timestamp < cursor && !("1".equals(p.get("only_new")) && seenBy(who).contains(g.id))) {
                    list.add(g);
                }
            }
            return gifList(0, list, who, false);
        } else if (name.equals("get_top_gifs.php")) {
            String period = p.get("period");
            long since = System.currentTimeMillis() / 1000L - ("Ever".equals(period) ? Long.MAX_VALUE / 2 : ("Month".equals(period) ? 30 : 7) * 86400L);
            List<Gif> list = new ArrayList<Gif>();
            for (Gif g : newestFirst(inCategories(p.get("category")))) {
                if (g.timestamp >= since) {
                    list.add(g);
                }
            }
            Collections.sort(list, new Comparator<Gif>() {
                @Override
                public int compare(Gif a, Gif b) {
                    return b.positives - a.positives;
                }
            });
            int start = Math.max(Integer.parseInt(p.get("start")), 1), end = Math.min(Integer.parseInt(p.get("end")), list.size());
            JSONObject reply = gifList(0, list, p.containsKey("user_id") ? "u" + p.get("user_id") : "d" + devid, true);
            JSONArray page = new JSONArray();
            for (int rank = start; rank <= end; rank++) {
                page.put(reply.getJSONArray("gifs").get(rank - 1));
            }
            return reply.put("gifs", page);
        } else if (name.equals("get_comments.php")) {
            JSONArray langs = p.containsKey("desired_lang") ? new JSONObject(p.get("desired_lang")).optJSONArray("desired_lang") : null;
            List<Comment> list = new ArrayList<Comment>();
            for (int i = comments.size() - 1; i >= 0; i--) {
                Comment c = comments.get(i);
                if (c.gifId == Long.parseLong(p.get("gif_id")) && (langs == null || langs.length() == 0 || langs.toString().contains("\"" + c.lang + "\""))) {
                    list.add(c);
                }
            }
            // Positions start..end, 1-based and inclusive, newest first.
            JSONArray array = new JSONArray();
            for (int i = Math.max(Integer.parseInt(p.get("start")), 1); i <= Math.min(Integer.parseInt(p.get("end")), list.size()); i++) {
                Comment c = list.get(i - 1);
                array.put(new JSONObject().put("comment_id", c.id).put("gif_id", c.gifId).put("username", c.username)
                        .put("comment", c.text).put("votes", c.votes).put("pvotes", c.positives).put("timestamp", c.timestamp)
                        .put("voted", p.containsKey("user_id") && c.voters.contains(Long.parseLong(p.get("user_id"))) ? 1 : 0));
            }
            return stat(0).put("comments", array);
        } else if (name.equals("send_comment.php")) {
            JSONObject packet = packet(p, "commentPacket");
            User u = login(packet.optString("user_id"), packet.optString("user_pass"));
            if (u == null) {
                return stat(5);
            } else if (gif(packet.getLong("gif_id")) == null) {
                return stat(1);
            }
            Comment c = new Comment();
            c.id = nextCommentId++;
            c.gifId = packet.getLong("gif_id");
            c.userId = u.id;
            c.username = u.name;
            c.text = packet.getString("comment");
            c.lang = packet.optString("comment_lang", packet.optString("dev_lang")).toLowerCase();
            c.timestamp = System.currentTimeMillis() / 1000L;
            comments.add(c);
            return stat(0).put("comment_id", c.id);
        } else if (name.equals("register_seen.php")) {
            JSONObject packet = packet(p, "seenPacket");
            String who = identity(packet.optString("user_id"), packet.optString("user_pass"), devid);
            if (who == null) {
                return stat(5);
            }
            JSONArray ids = packet.getJSONArray("gif_id");
            for (int i = 0; i < ids.length(); i++) {
                seenBy(who).add(ids.getLong(i));
            }
            return stat(0);
        } else if (name.equals("rate_gif.php")) {
            JSONObject packet = packet(p, "ratingPacket");
            String who = identity(packet.optString("user_id"), packet.optString("user_pass"), devid);
            Gif g = gif(packet.getLong("gif_id"));
            if (who == null) {
                return stat(5);
            } else if (g == null) {
                return stat(1);
            } else if (gifVotes.containsKey(who + "/" + g.id)) {
                return stat(18);
            }
            gifVotes.put(who + "/" + g.id, packet.getInt("vote"));
            g.votes++;
            g.positives += packet.getInt("vote") == 1 ? 1 : 0;
            return stat(0);
        } else if (name.equals("rate_comment.php")) {
            JSONObject packet = packet(p, "rate_comment_packet");
            User u = login(packet.optString("user_id"), packet.optString("user_pass"));
            Comment c = null;
            for (Comment each : comments) {
                c = each.id == packet.getLong("comment_id") ? each : c;
            }
            if (u == null) {
                return stat(5);
            } else if (c == null) {
                return stat(1);
            } else if (!c.voters.add(u.id)) {
                return stat(18);
            }
            c.votes++;
            c.positives += packet.getInt("vote") == 1 ? 1 : 0;
            return stat(0);
        } else if (name.equals("update_stats.php")) {
            JSONObject packet = packet(p, "statsPacket");
            User u = login(packet.optString("user_id"), packet.optString("user_pass"));
            if (u == null) {
                return stat(5);
            }
            for (Iterator<String> keys = packet.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (key.matches("s\\d+")) {
                    u.stats.put(key, packet.getInt(key));
                }
            }
            JSONObject reply = stat(0);
            for (Map.Entry<String, Integer> e : u.stats.entrySet()) {
                reply.put(e.getKey(), e.getValue());
            }
            // The counts this server keeps itself: GIFs seen and voted, comments written and voted.
            int votes = 0, written = 0, voted = 0;
            for (String key : gifVotes.keySet()) {
                votes += key.startsWith("u" + u.id + "/") ? 1 : 0;
            }
            for (Comment c : comments) {
                written += c.userId == u.id ? 1 : 0;
                voted += c.voters.contains(u.id) ? 1 : 0;
            }
            return reply.put("s200", seenBy("u" + u.id).size()).put("s300", votes).put("s400", written).put("s700", voted);
        } else if (name.equals("report_gif.php") || name.equals("report_comment.php")) {
            String who = identity(p.get("user_id"), p.get("user_pass"), devid);
            String target = name.equals("report_gif.php") ? "g" + p.get("gif_id") : "c" + p.get("comment_id");
            if (who == null) {
                return stat(5);
            } else if (reports.containsKey(target + "/" + who) || reports.containsKey(target + "/d" + devid)) {
                return stat(31);
            }
            reports.put(target + "/" + who, p.get("reason") + ": " + p.get("description"));
            reports.put(target + "/d" + devid, p.get("reason") + ": " + p.get("description"));
            return stat(0);
        } else if (name.equals("register_favorites.php")) {
            JSONObject packet = packet(p, "favoritesPacket");
            User u = login(packet.optString("user_id"), packet.optString("user_pass"));
            if (u == null) {
                return gifList(5, new ArrayList<Gif>(), "", false);
            }
            JSONArray insert = packet.getJSONArray("to_insert"), delete = packet.getJSONArray("to_delete");
            for (int i = 0; i < insert.length(); i++) {
                if (gif(insert.getLong(i)) != null) {
                    u.favorites.add(insert.getLong(i));
                }
            }
            for (int i = 0; i < delete.length(); i++) {
                u.favorites.remove(delete.getLong(i));
            }
            List<Gif> list = new ArrayList<Gif>();
            for (Long id : u.favorites) {
                list.add(0, gif(id));
            }
            return gifList(0, list, "u" + u.id, false);
        } else if (name.equals("ranking.php")) {
            List<User> ranked = new ArrayList<User>(users);
            final Map<User, Integer> scores = new HashMap<User, Integer>();
            for (User u : ranked) {
                scores.put(u, score(u));
            }
            Collections.sort(ranked, new Comparator<User>() {
                @Override
                public int compare(User a, User b) {
                    return scores.get(b).intValue() != scores.get(a).intValue() ? scores.get(b) - scores.get(a) : (a.id < b.id ? -1 : 1);
                }
            });
            JSONArray array = new JSONArray();
            for (int i = 0; i < ranked.size(); i++) {
                array.put(new JSONObject().put("position", i + 1).put("login", ranked.get(i).name)
                        .put("country", ranked.get(i).country).put("score", scores.get(ranked.get(i))));
            }
            return stat(0).put("ranking", array);
        } else if (name.equals("report_not_licensed.php")) {
            unlicensedRetries.put(devid, Integer.parseInt(p.get("retries")));
            return stat(0);
        } else if (name.equals("placement.php")) {
            JSONObject placement = placements.optJSONObject(String.valueOf(p.get("placement_id")));
            return placement == null ? stat(1).put("ad_units", new JSONArray()) : new JSONObject(placement.toString()).put("stat", 0);
        }
        return null;
    }
}
