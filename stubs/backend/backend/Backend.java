/*
 * Stand-in for the provider's server: repo.example and the api., json., static. and subs. hosts of
 * tvhost.test over HTTPS on port 443, answered from the files beside it (data.json, subs/*.srt,
 * keystore.jks). JDK only. Watch lists and sign-ins live in memory while it runs.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

@SuppressWarnings("unchecked")
public class Backend {
    static final String DOMAIN = "tvhost.test";
    static final String STATIC = "https://static." + DOMAIN + "/";
    // the adult titles' code and the adult channels' category (fixed in the app)
    static final String ADULT_CODE = "tt6969696", ADULT_CATEGORY = "69";
    static final int PORT = 443;
    static final DateTimeFormatter XMLTV = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z");
    static File sDir;
    static Map<String, Object> sData;
    static HttpsServer sServer;
    // midnight of the day the server started, in this machine's zone (epoch ms)
    static long sDayStart;
    static final SecureRandom RANDOM = new SecureRandom();
    // token -> e-mail, e-mail -> its newest token, e-mail -> {"imdb": {...}, "channels": {...}}
    static final Map<String, String> sTokens = new HashMap<>();
    static final Map<String, String> sCurrent = new HashMap<>();
    static final Map<String, Map<String, Object>> sWatch = new HashMap<>();
    static final Map<String, byte[]> sImages = new HashMap<>();

    public static void main(String[] args) throws Exception {
        if (args.length > 0)
            System.setProperty("backend.dir", args[0]);
        start();
        System.out.println("Backend ready on port " + PORT + " (" + DOMAIN + ", data " + sDir + ")");
        Thread.sleep(Long.MAX_VALUE);
    }

    /** Starts the server once per JVM; returns at once if another process already serves the port. */
    public static synchronized void start() {
        if (sServer != null)
            return;
        try {
            sDir = findDir();
            sData = (Map<String, Object>) new Json(new String(Files.readAllBytes(new File(sDir, "data.json").toPath()), StandardCharsets.UTF_8)).value();
            sDayStart = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            SSLContext ssl = ssl();
            final HttpsServer server;
            try {
                server = HttpsServer.create(new InetSocketAddress(PORT), 50);
            } catch (BindException e) {
                if (running(ssl))
                    return;
                throw e;
            }
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) {
                    serve(ex);
                }
            });
            server.setExecutor(Executors.newCachedThreadPool());
            // started from a daemon thread so its threads are daemons and never hold a test JVM open
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    server.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            sServer = server;
        } catch (Exception e) {
            throw new IllegalStateException("Backend could not start: " + e, e);
        }
    }

    /** Stops the server, as in an outage; start() serves again. */
    public static synchronized void stop() {
        if (sServer != null)
            sServer.stop(0);
        sServer = null;
    }

    static File findDir() {
        if (System.getProperty("backend.dir") != null)
            return new File(System.getProperty("backend.dir"));
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile())
            for (String sub : new String[]{"", "stubs/backend", "backend"})
                if (new File(d, sub + "/data.json").isFile() && new File(d, sub + "/keystore.jks").isFile())
                    return new File(d, sub);
        throw new IllegalStateException("stubs/backend/data.json not found; set -Dbackend.dir");
    }

    static SSLContext ssl() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(sDir, "keystore.jks"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ctx;
    }

    // true when the process holding the port answers as this backend
    static boolean running(SSLContext ssl) {
        try (java.net.Socket s = ssl.getSocketFactory().createSocket("127.0.0.1", PORT)) {
            s.getOutputStream().write("GET /master/domain.txt HTTP/1.0\r\nHost: repo.example\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            return new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains(DOMAIN);
        } catch (Exception e) {
            return false;
        }
    }

    // ---- routing ----

    static void serve(HttpExchange ex) {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (host.equals("repo.example") && path.equals("/master/domain.txt"))
                json(ex, map("result", DOMAIN));
            else if (host.equals("api." + DOMAIN))
                api(ex, path, q);
            else if (host.equals("static." + DOMAIN))
                statics(ex, path);
            else if (host.equals("subs." + DOMAIN))
                subs(ex, path, q);
            else if (host.endsWith("." + DOMAIN))
                content(ex, path, q);
            else
                send(ex, 404, "text/plain", "not found".getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignore) {
            }
        } finally {
            ex.close();
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (Exception keepRaw) {
                }
                q.put(k, v);
            }
        return q;
    }

    // ---- api.<domain> ----

    static void api(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        if (path.equals("/myip.php")) {
            TimeZone tz = TimeZone.getDefault();
            json(ex, map("ip", "127.0.0.1", "timeZone", tz.getID(), "timeZoneDisplayName", tz.getDisplayName(), "offest", hours()));
            return;
        }
        if (path.equals("/login/")) {
            Map<String, Object> a = null;
            for (Map<String, Object> acc : list("accounts"))
                if (str(acc, "_email").equalsIgnoreCase(q.getOrDefault("email", "")))
                    a = acc;
            if (a == null || !str(a, "_password").equals(q.get("password")))
                error(ex, 1, "Wrong e-mail or password");
            else if (expired(a))
                error(ex, 3, "Your membership has expired");
            else {
                byte[] b = new byte[16];
                RANDOM.nextBytes(b);
                String token = String.format("%032x", new java.math.BigInteger(1, b));
                synchronized (sTokens) {
                    sTokens.put(token, str(a, "_email"));
                    sCurrent.put(str(a, "_email"), token);
                }
                json(ex, map("token", token, "expire", now() / 1000 + 7 * 86400, "adult", a.get("_adult"), "json", "json"));
            }
            return;
        }
        Map<String, Object> a = signedIn(ex, q.get("token"));
        if (a == null)
            return;
        String email = str(a, "_email");
        switch (path) {
            case "/logout/":
                synchronized (sTokens) {
                    sCurrent.remove(email);
                }
                json(ex, map("result", "logged out"));
                break;
            case "/account/":
                json(ex, map("nicename", a.get("nicename"), "account", email, "expire", LocalDate.parse(str(a, "_expire")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))));
                break;
            case "/watchlist/":
                watchList(ex, email, q);
                break;
            case "/play/":
                play(ex, a, q);
                break;
            default:
                send(ex, 404, "text/plain", "not found".getBytes());
        }
    }

    // the account of a current token, else an error answer and null
    static Map<String, Object> signedIn(HttpExchange ex, String token) throws Exception {
        String email;
        boolean current;
        synchronized (sTokens) {
            email = token == null ? null : sTokens.get(token);
            current = email != null && token.equals(sCurrent.get(email));
        }
        Map<String, Object> a = email == null ? null : find("accounts", "_email", email);
        if (a == null)
            error(ex, 12, "You are not signed in");
        else if (!current)
            error(ex, 6, "Your account was signed in on another device or signed out");
        else if (expired(a))
            error(ex, 3, "Your membership has expired");
        else
            return a;
        return null;
    }

    static boolean expired(Map<String, Object> account) {
        return LocalDate.parse(str(account, "_expire")).isBefore(LocalDate.now());
    }

    static void watchList(HttpExchange ex, String email, Map<String, String> q) throws Exception {
        synchronized (sWatch) {
            Map<String, Object> w = sWatch.get(email);
            if (w == null)
                sWatch.put(email, w = map("imdb", new LinkedHashMap<String, Object>(), "channels", new LinkedHashMap<String, Object>()));
            Map<String, Object> imdb = (Map<String, Object>) w.get("imdb"), channels = (Map<String, Object>) w.get("channels");
            String action = q.get("watchlist");
            if (action == null) {
                json(ex, map("result", w));
                return;
            }
            boolean add = action.equals("add");
            if (q.containsKey("channel")) {
                Map<String, Object> c = find("channels", "id", q.get("channel"));
                if (add && c == null) {
                    error(ex, 2, "Channel not found");
                    return;
                }
                if (add)
                    channels.put(q.get("channel"), channel(c));
                else
                    channels.remove(q.get("channel"));
            } else {
                String id = q.getOrDefault("imdb", "");
                Map<String, Object> m = find("movies", "imdb", id), s = find("shows", "imdb", id);
                if (add && m == null && s == null) {
                    error(ex, 2, "Title not found");
                    return;
                }
                Map<String, Object> entry = m != null ? movie(m) : s != null ? showItem(s) : null;
                if (m != null)
                    entry.put("tvdb", "0");
                if (add)
                    imdb.put(id, entry);
                else
                    imdb.remove(id);
            }
            json(ex, map("result", add ? "added" : "removed"));
        }
    }

    static void play(HttpExchange ex, Map<String, Object> account, Map<String, String> q) throws Exception {
        if (account.containsKey("_slots") && ((Number) account.get("_slots")).intValue() < 1) {
            error(ex, 6, "All stream slots of your account are in use");
            return;
        }
        String link = null, id = q.getOrDefault("imdb", ""), s = q.getOrDefault("season", "0"), e = q.getOrDefault("episode", "0");
        Map<String, Object> c = find("channels", "id", q.getOrDefault("channel", ""));
        if ((id.equals(ADULT_CODE) || c != null && isAdultChannel(c)) && !adult(account)) {
            error(ex, 4, "Adult content is not allowed for this account");
            return;
        }
        if (q.containsKey("channel")) {
            if (c != null)
                link = STATIC + "stream/live-" + str(c, "id") + ".wav";
        } else {
            if (id.equals(ADULT_CODE)) {
                if (adultEpisode(s, e) != null)
                    link = STATIC + "stream/adult-" + s + "-" + e + ".wav";
            } else if (find("movies", "imdb", id) != null)
                link = STATIC + "stream/" + id + ".wav";
            else if (episode(find("shows", "imdb", id), s, e) != null)
                link = STATIC + "stream/" + id + "-" + s + "-" + e + ".wav";
        }
        if (link == null)
            error(ex, 2, "Stream not found");
        else
            json(ex, map("link", link));
    }

    static boolean adult(Map<String, Object> account) {
        return ((Number) account.get("_adult")).intValue() == 1;
    }

    static boolean isAdultChannel(Map<String, Object> c) {
        return ((List<Object>) c.get("_cats")).contains(ADULT_CATEGORY);
    }

    // ---- <json prefix>.<domain> ----

    static void content(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        String[] p = path.split("/");
        if (path.startsWith("/list/") && p.length == 4) {
            String kind = p[2], id = p[3].replace(".json", "");
            if (id.equals("menu"))
                json(ex, map("result", menu(kind)));
            else
                json(ex, map("result", byCategory(kind, id)));
        } else if (path.startsWith("/info/") && p.length == 3) {
            String id = p[2].replace(".json", "");
            Map<String, Object> m = find("movies", "imdb", id), s = find("shows", "imdb", id);
            if (id.equals(ADULT_CODE)) {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> t : list("adult"))
                    out.add(adultTitle(t));
                json(ex, map("result", out));
            } else if (m != null)
                json(ex, map("result", movie(m)));
            else if (s != null)
                json(ex, map("result", showDetails(s)));
            else
                error(ex, 2, "Title not found");
        } else if (path.equals("/search.php")) {
            String kind = q.getOrDefault("type", ""), word = q.getOrDefault("search", "").trim().toLowerCase();
            List<Object> out = new ArrayList<>();
            for (Object o : byCategory(kind, null)) {
                Map<String, Object> item = (Map<String, Object>) o;
                if (!word.isEmpty() && (str(item, "title") + "\n" + str(item, "name")).toLowerCase().contains(word))
                    out.add(item);
            }
            json(ex, map("result", out));
        } else if (path.equals("/epg.php")) {
            double offset = 0;
            try {
                offset = Double.parseDouble(q.get("offset"));
            } catch (Exception none) {
            }
            Map<String, Object> out = new LinkedHashMap<>();
            Object ids = q.get("ids") == null ? null : new Json(q.get("ids")).value();
            if (ids instanceof List)
                for (Object id : (List<Object>) ids)
                    for (Map<String, Object> c : list("channels"))
                        if (str(c, "epg").equalsIgnoreCase(String.valueOf(id)))
                            out.put(String.valueOf(id).toLowerCase(), programmes(c, offset));
            json(ex, out);
        } else
            send(ex, 404, "text/plain", "not found".getBytes());
    }

    static Object menu(String kind) {
        Object m = ((Map<String, Object>) sData.get("menus")).get(kind);
        return m == null ? new ArrayList<Object>() : m;
    }

    // the list items of a kind (movie, tv, livetv); of one category unless category is null
    static List<Object> byCategory(String kind, String category) {
        String key = kind.equals("movie") ? "movies" : kind.equals("tv") ? "shows" : kind.equals("livetv") ? "channels" : null;
        List<Object> out = new ArrayList<>();
        if (key != null)
            for (Map<String, Object> item : list(key)) {
                List<Object> cats = (List<Object>) item.get("_cats");
                boolean adult = cats.contains(ADULT_CATEGORY);
                if (category == null ? !adult : cats.contains(category))
                    out.add(key.equals("movies") ? movie(item) : key.equals("shows") ? showItem(item) : channel(item));
            }
        return out;
    }

    // ---- wire shapes built from the data ----

    static Map<String, Object> movie(Map<String, Object> m) {
        Map<String, Object> out = pub(m);
        String id = str(m, "imdb");
        out.putIfAbsent("poster", STATIC + "img/poster/" + id + ".png");
        out.putIfAbsent("fanart", STATIC + "img/fanart/" + id + ".png");
        return out;
    }

    static Map<String, Object> showDetails(Map<String, Object> s) {
        Map<String, Object> out = movie(s);
        Map<String, Object> seasons = new LinkedHashMap<>();
        for (Map.Entry<String, Object> season : ((Map<String, Object>) s.get("seasons")).entrySet()) {
            Map<String, Object> eps = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) season.getValue()).entrySet())
                eps.put(e.getKey(), episodeOut(s, season.getKey(), e.getKey(), (Map<String, Object>) e.getValue()));
            seasons.put(season.getKey(), eps);
        }
        out.put("seasons", seasons);
        return out;
    }

    static Map<String, Object> episodeOut(Map<String, Object> show, String season, String number, Map<String, Object> e) {
        Map<String, Object> out = pub(e);
        out.put("imdb", str(show, "imdb"));
        out.put("season", season);
        out.put("episode", number);
        out.putIfAbsent("screenshot", STATIC + "img/shot/" + str(show, "imdb") + "-" + season + "-" + number + ".png");
        return out;
    }

    // a show as lists give it: its seasons hold the last released episode and the next one
    static Map<String, Object> showItem(Map<String, Object> s) {
        Map<String, Object> out = movie(s), last = null, next = null;
        long now = now() / 1000;
        for (Map.Entry<String, Object> season : ((Map<String, Object>) s.get("seasons")).entrySet())
            for (Map.Entry<String, Object> e : ((Map<String, Object>) season.getValue()).entrySet()) {
                Map<String, Object> ep = episodeOut(s, season.getKey(), e.getKey(), (Map<String, Object>) e.getValue());
                if (!str(ep, "released").matches("\\d+"))
                    continue; // not dated yet: neither the last nor the next episode
                long released = Long.parseLong(str(ep, "released"));
                if (released <= now && (last == null || released >= Long.parseLong(str(last, "released"))))
                    last = ep;
                if (released > now && (next == null || released < Long.parseLong(str(next, "released"))))
                    next = ep;
            }
        out.put("seasons", map("last", last, "next", next));
        return out;
    }

    static Map<String, Object> episode(Map<String, Object> show, String season, String number) {
        if (show == null)
            return null;
        Map<String, Object> eps = (Map<String, Object>) ((Map<String, Object>) show.get("seasons")).get(season);
        return eps == null ? null : (Map<String, Object>) eps.get(number);
    }

    static Map<String, Object> channel(Map<String, Object> c) {
        Map<String, Object> out = pub(c);
        out.putIfAbsent("logo", STATIC + "img/logo/" + str(c, "id") + ".png");
        out.put("epgNow", "");
        out.put("epgNext", "");
        long now = now();
        List<Object[]> guide = schedule(c);
        for (int i = 0; i < guide.size(); i++)
            if ((Long) guide.get(i)[0] <= now && now < (Long) guide.get(i)[1]) {
                out.put("epgNow", guide.get(i)[2]);
                out.put("epgNext", i + 1 < guide.size() ? guide.get(i + 1)[2] : "");
            }
        return out;
    }

    static Map<String, Object> adultTitle(Map<String, Object> t) {
        Map<String, Object> out = pub(t);
        out.putIfAbsent("poster", STATIC + "img/poster/adult-" + str(t, "id") + ".png");
        List<Object> eps = new ArrayList<>();
        for (Object o : (List<Object>) t.get("episodes")) {
            eps.add(pub((Map<String, Object>) o));
        }
        out.put("episodes", eps);
        return out;
    }

    static Map<String, Object> adultEpisode(String mainId, String id) {
        Map<String, Object> t = find("adult", "id", mainId);
        if (t != null)
            for (Object o : (List<Object>) t.get("episodes"))
                if (str((Map<String, Object>) o, "id").equals(id))
                    return (Map<String, Object>) o;
        return null;
    }

    // programmes of a channel {start ms, stop ms, title, desc} from two days before the start day
    // to three days after it, cycling its pool
    static List<Object[]> schedule(Map<String, Object> c) {
        List<Object> pool = (List<Object>) ((Map<String, Object>) sData.get("programmes")).get(str(c, "_pool"));
        List<Object[]> out = new ArrayList<>();
        // channels start at different points of their pool
        int i = Math.abs(str(c, "id").hashCode()) % pool.size();
        for (long t = sDayStart - 2 * 86400000L, end = sDayStart + 3 * 86400000L; t < end; ) {
            List<Object> p = (List<Object>) pool.get(i++ % pool.size());
            long stop = t + ((Number) p.get(2)).longValue() * 60000L;
            // an entry without a title is a time off air: no programme
            if (!"".equals(p.get(0)))
                out.add(new Object[]{t, stop, p.get(0), p.get(1)});
            t = stop;
        }
        return out;
    }

    // the schedule with wall-clock times in UTC + offset hours
    static List<Object> programmes(Map<String, Object> c, double offset) {
        ZoneOffset zone = ZoneOffset.ofTotalSeconds((int) Math.round(offset * 3600));
        List<Object> out = new ArrayList<>();
        for (Object[] p : schedule(c))
            out.add(map("start", XMLTV.format(Instant.ofEpochMilli((Long) p[0]).atOffset(zone)), "stop", XMLTV.format(Instant.ofEpochMilli((Long) p[1]).atOffset(zone)),
                    "channel", str(c, "epg").toLowerCase(), "title", p[2], "desc", p[3]));
        return out;
    }

    // the real time in ms, also under Robolectric (which fakes System.currentTimeMillis in app code)
    static long now() {
        return Instant.now().toEpochMilli();
    }

    // this machine's current offset from UTC in hours
    static double hours() {
        return TimeZone.getDefault().getOffset(now()) / 3600000.0;
    }

    // ---- static.<domain>: guide, images, streams ----

    static void statics(HttpExchange ex, String path) throws Exception {
        if (path.startsWith("/guide/") && path.endsWith(".xml")) {
            String id = path.substring(7, path.length() - 4);
            Map<String, Object> c = null;
            for (Map<String, Object> ch : list("channels"))
                if (str(ch, "epg").equalsIgnoreCase(id))
                    c = ch;
            if (c == null) {
                send(ex, 404, "text/plain", "not found".getBytes());
                return;
            }
            StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n<channel id=\"" + xml(str(c, "epg").toLowerCase()) + "\"><display-name>" + xml(str(c, "name")) + "</display-name></channel>\n");
            for (Object o : programmes(c, hours())) {
                Map<String, Object> p = (Map<String, Object>) o;
                b.append("<programme start=\"").append(p.get("start")).append("\" stop=\"").append(p.get("stop")).append("\" channel=\"").append(xml(str(c, "epg").toLowerCase()))
                        .append("\"><title lang=\"en\">").append(xml(str(p, "title"))).append("</title><desc lang=\"en\">").append(xml(str(p, "desc"))).append("</desc></programme>\n");
            }
            send(ex, 200, "application/xml; charset=utf-8", b.append("</tv>\n").toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/img/") && path.endsWith(".png"))
            send(ex, 200, "image/png", image(path));
        else if (path.startsWith("/stream/"))
            send(ex, 200, "audio/wav", wav());
        else
            send(ex, 404, "text/plain", "not found".getBytes());
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // a solid placeholder whose colour comes from the path; posters upright, others wide
    static byte[] image(String path) throws Exception {
        synchronized (sImages) {
            byte[] png = sImages.get(path);
            if (png == null) {
                boolean upright = path.startsWith("/img/poster/"), square = path.startsWith("/img/logo/");
                BufferedImage img = new BufferedImage(square ? 96 : upright ? 120 : 192, square ? 96 : upright ? 180 : 108, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = img.createGraphics();
                g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.7f));
                g.fillRect(0, 0, img.getWidth(), img.getHeight());
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                sImages.put(path, png = out.toByteArray());
            }
            return png;
        }
    }

    // two seconds of a quiet 440 Hz tone, 8 kHz 16-bit mono PCM WAV
    static byte[] wav() {
        int rate = 8000, n = rate * 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + 2 * n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * n);
        for (int i = 0; i < n; i++)
            b.putShort((short) (2000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return b.array();
    }

    // ---- subs.<domain> ----

    // subs/<imdb>[-<season>-<episode>].<Language>.srt; the list maps language to the file's URL
    static void subs(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        File dir = new File(sDir, "subs");
        if (path.startsWith("/srt/")) {
            File f = new File(dir, path.substring(5));
            if (f.isFile() && f.getParentFile().equals(dir))
                send(ex, 200, "text/plain; charset=utf-8", Files.readAllBytes(f.toPath()));
            else
                send(ex, 404, "text/plain", "not found".getBytes());
            return;
        }
        String s = q.getOrDefault("season", "0"), e = q.getOrDefault("episode", "0");
        String prefix = q.getOrDefault("imdb", "") + (s.equals("0") && e.equals("0") ? "" : "-" + s + "-" + e) + ".";
        String[] names = dir.list();
        Arrays.sort(names);
        Map<String, Object> out = new LinkedHashMap<>();
        for (String name : names)
            if (name.startsWith(prefix) && name.endsWith(".srt") && name.indexOf('.', prefix.length()) == name.length() - 4)
                out.put(name.substring(prefix.length(), name.length() - 4), "https://subs." + DOMAIN + "/srt/" + name);
        json(ex, out);
    }

    // ---- helpers ----

    static List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) sData.get(key);
    }

    static Map<String, Object> find(String key, String field, String value) {
        for (Map<String, Object> item : list(key))
            if (str(item, field).equalsIgnoreCase(value))
                return item;
        return null;
    }

    static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    // a copy without the data file's private "_" fields
    static Map<String, Object> pub(Map<String, Object> m) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet())
            if (!e.getKey().startsWith("_"))
                out.put(e.getKey(), e.getValue());
        return out;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static void error(HttpExchange ex, int code, String text) throws Exception {
        json(ex, map("error", text, "code", code));
    }

    static void json(HttpExchange ex, Object o) throws Exception {
        StringBuilder b = new StringBuilder();
        Json.write(o, b);
        send(ex, 200, "application/json; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A tiny JSON reader (objects keep their order; integers become Long) and writer. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            ws();
            char c = s.charAt(i++);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    String k = (String) value();
                    ws();
                    i++;
                    m.put(k, value());
                    ws();
                    if (s.charAt(i++) == '}')
                        return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i++) == ']')
                        return l;
                }
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (char d; (d = s.charAt(i++)) != '"'; ) {
                    if (d == '\\') {
                        d = s.charAt(i++);
                        if (d == 'u') {
                            d = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                            i += 4;
                        } else
                            d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'b' ? '\b' : d == 'f' ? '\f' : d;
                    }
                    b.append(d);
                }
                return b.toString();
            }
            int j = i - 1;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0)
                i++;
            String t = s.substring(j, i);
            if (t.equals("null"))
                return null;
            if (t.equals("true") || t.equals("false"))
                return Boolean.valueOf(t);
            return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i)))
                i++;
        }

        static void write(Object o, StringBuilder b) {
            if (o instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                    b.append(sep);
                    sep = ",";
                    write(e.getKey(), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (o instanceof Collection) {
                b.append('[');
                String sep = "";
                for (Object e : (Collection<Object>) o) {
                    b.append(sep);
                    sep = ",";
                    write(e, b);
                }
                b.append(']');
            } else if (o instanceof String) {
                b.append('"');
                for (char c : ((String) o).toCharArray())
                    if (c == '"' || c == '\\')
                        b.append('\\').append(c);
                    else if (c < 0x20)
                        b.append(String.format("\\u%04x", (int) c));
                    else
                        b.append(c);
                b.append('"');
            } else
                b.append(o);
        }
    }
}
