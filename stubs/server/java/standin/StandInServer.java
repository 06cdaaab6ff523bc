/*
 * Stand-in (tests only) for the servers the app calls: news feed, banner console and its images, push
 * console, Live TV API, Find Me, company cards, Google Directions (TLS) and the images in standin/data.json.
 */
package standin;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer implements HttpHandler {
    private static final String NEWS = "http://news-feed.example";
    private static final String TV = "http://www.freshnewsasia.com";
    private static final int PAGE_SIZE = 5;
    private static final double SPEED_KMH = 30;
    private static StandInServer instance;

    private final Map<Long, JSONObject> news = new LinkedHashMap<>();
    private final Map<Long, Long> newsRev = new HashMap<>();
    private long newsCounter;
    private final List<JSONObject> screens = new ArrayList<>();
    private final Map<Long, Long> bannerRev = new HashMap<>();
    private final Map<Long, int[]> bannerTotals = new HashMap<>();
    private long bannerCounter;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<Long, int[]> pushCounts = new HashMap<>();
    private final JSONObject videos;
    private final Map<String, Integer> views = new HashMap<>();
    private final Map<String, double[]> pins = new HashMap<>();
    private final JSONArray companies;
    private int pinSeq = 200000;
    private boolean findMeOnline = true;

    private StandInServer() throws Exception {
        JSONObject d = new JSONObject(read(StandInServer.class.getResourceAsStream("/standin/data.json")));
        JSONArray a = d.getJSONArray("news");
        for (int i = 0; i < a.length(); i++) {
            JSONObject it = a.getJSONObject(i);
            String date = it.getString("pubDate");
            setNews(it.getLong("id"), it.getString("title"), date, date, it.getInt("images"), it.optInt("deleted"));
        }
        a = d.getJSONArray("screens");
        for (int i = 0; i < a.length(); i++) {
            JSONObject s = a.getJSONObject(i);
            screens.add(s);
            for (int j = 0; j < s.getJSONArray("banners").length(); j++) {
                bannerRev.put(s.getJSONArray("banners").getJSONObject(j).getLong("id"), ++bannerCounter);
            }
        }
        videos = d.getJSONObject("videos");
        for (Iterator<String> k = videos.keys(); k.hasNext(); ) {
            a = videos.getJSONArray(k.next());
            for (int i = 0; i < a.length(); i++) {
                views.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i).getInt("views"));
            }
        }
        companies = d.getJSONArray("companies");
        for (int i = 0; i < companies.length(); i++) {
            JSONObject c = companies.getJSONObject(i);
            pins.put(c.getString("code"), new double[]{c.getDouble("lat"), c.getDouble("lng")});
        }
    }

    /** Starts the stand-in once per JVM on 127.0.0.1 ports 80, 8181 and 443 (TLS). */
    public static synchronized StandInServer start() {
        if (instance == null) {
            // Run from a daemon thread, so the servers' dispatcher threads are daemons too.
            FutureTask<StandInServer> task = new FutureTask<>(() -> new StandInServer().listen());
            Thread t = new Thread(task);
            t.setDaemon(true);
            t.start();
            try {
                instance = task.get();
            } catch (Exception e) {
                throw new IllegalStateException("Stand-in server did not start", e);
            }
        }
        return instance;
    }

    private StandInServer listen() throws Exception {
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
        char[] password = System.getProperty("standin.tls.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.tls.keyStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        for (int port : new int[]{80, 8181, 443}) {
            InetSocketAddress at = new InetSocketAddress("127.0.0.1", port);
            HttpServer server = port == 443 ? HttpsServer.create(at, 0) : HttpServer.create(at, 0);
            if (port == 443) {
                ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(ssl));
            }
            server.createContext("/", this);
            server.setExecutor(pool);
            server.start();
        }
        return this;
    }

    public synchronized void putNews(long id, String title, int imageCount) {
        JSONObject old = news.get(id);
        try {
            setNews(id, title, old == null ? now() : old.getString("pubDate"), now(), imageCount, 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void deleteNews(long id) {
        JSONObject old = news.get(id);
        try {
            setNews(id, old.getString("title"), old.getString("pubDate"), now(), old.getJSONArray("images").length(), 1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void setNews(long id, String title, String pubDate, String modDate, int imageCount, int deleted)
            throws JSONException {
        JSONArray images = new JSONArray();
        for (int i = 1; i <= imageCount; i++) {
            images.put(NEWS + "/images/news-" + id + "-" + i + ".png");
        }
        news.put(id, new JSONObject().put("id", id).put("deleted", deleted).put("title", title)
                .put("link", NEWS + "/news/" + id).put("pubDate", pubDate).put("modDate", modDate).put("images", images));
        newsRev.put(id, ++newsCounter);
    }

    public synchronized String token(String uuid) {
        return tokens.get(uuid);
    }

    public synchronized int[] pushCounts(long pushId) {
        return count(pushCounts, pushId).clone();
    }

    public synchronized int[] bannerTotals(long bannerId) {
        return count(bannerTotals, bannerId).clone();
    }

    public synchronized int videoViews(String videoId) {
        return views.getOrDefault(videoId, 0);
    }

    public synchronized double[] findMePosition(String code) {
        double[] p = pins.get(code);
        return p == null ? null : p.clone();
    }

    /** Takes the Find Me service off line (its calls then fail) or brings it back. */
    public synchronized void setFindMeOnline(boolean online) {
        findMeOnline = online;
    }

    public synchronized String companyCode(int index) {
        return companies.optJSONObject(index).optString("code");
    }

    @Override
    public void handle(HttpExchange x) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(x.getRequestURI().getRawQuery(), p);
        parse(read(x.getRequestBody()), p);
        if (x.getRequestURI().getPath().startsWith("/companies/findMe/") && x.getRequestHeaders().getFirst("Authorization") == null) {
            // The company server asks for basic auth, which the client then sends.
            x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"companies\"");
            x.sendResponseHeaders(401, -1);
            x.close();
            return;
        }
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Object out;
            synchronized (this) {
                out = answer(x.getRequestURI().getPath(), p);
            }
            code = out == null ? 404 : 200;
            type = out instanceof byte[] ? "image/png" : out instanceof String ? "text/plain; charset=utf-8" : type;
            body = out instanceof byte[] ? (byte[]) out : String.valueOf(out == null ? "" : out).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    private Object answer(String path, Map<String, String> p) throws Exception {
        if (path.startsWith("/images/") || path.startsWith("/api/banner/image/")) {
            return png(path);
        }
        if (path.startsWith("/companies/findMe/")) {
            return company(path.substring("/companies/findMe/".length()));
        }
        switch (path) {
            case "/api/v1/feed":
                return feed(p);
            case "/api/banner/sync":
                return bannerSync(p);
            case "/api/device/checkToken":
                tokens.put(p.get("uuid"), p.get("token"));
                return console(new JSONObject().put("uuid", p.get("uuid")).put("token", p.get("token")));
            case "/api/push/statistic":
                int[] c = count(pushCounts, Long.parseLong(p.get("pushId")));
                c[0] += Integer.parseInt(p.get("receive"));
                c[1] += Integer.parseInt(p.get("open"));
                return console(new JSONObject().put("pushId", Long.parseLong(p.get("pushId")))
                        .put("receipts", c[0]).put("opens", c[1]));
            case "/livetv/api.php":
                return "videos".equals(p.get("mAction")) ? videos(p) : videoView(p.get("mVideoId"));
            case "/findme/webservices_findme.php":
                if (!findMeOnline) {
                    throw new IOException("Find Me is off line");
                }
                if ("getpin".equals(p.get("mod"))) {
                    String pin = "FM" + (++pinSeq);
                    pins.put(pin, new double[]{Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng"))});
                    return pin;
                }
                double[] ll = pins.get(p.get("pin"));
                return new JSONObject().put("lat", ll == null ? "" : String.valueOf(ll[0]))
                        .put("lng", ll == null ? "" : String.valueOf(ll[1]));
            case "/maps/api/directions/json":
                return directions(p.get("origin"), p.get("destination"));
            default:
                return null;
        }
    }

    private JSONObject feed(Map<String, String> p) throws JSONException {
        long last = number(p.get("lastUpdated"));
        int limit = Integer.parseInt(p.getOrDefault("limit", "20"));
        List<JSONObject> changed = new ArrayList<>();
        for (Map.Entry<Long, JSONObject> e : news.entrySet()) {
            if (newsRev.get(e.getKey()) > last)
                changed.add(e.getValue());
        }
        changed.sort((a, b) -> b.optString("pubDate").compareTo(a.optString("pubDate")));
        List<JSONObject> items = changed.subList(0, Math.min(changed.size(), limit));
        return new JSONObject().put("count", items.size()).put("value", new JSONObject()
                .put("items", new JSONArray(items)).put("lastUpdated", String.valueOf(newsCounter)));
    }

    private JSONObject bannerSync(Map<String, String> p) throws JSONException {
        String text = p.get("statistic");
        JSONObject statistic = new JSONObject(text == null || text.isEmpty() ? "{}" : text);
        for (Iterator<String> k = statistic.keys(); k.hasNext(); ) {
            String id = k.next();
            String[] vc = statistic.getString(id).split(":");
            int[] t = count(bannerTotals, Long.parseLong(id));
            t[0] += Integer.parseInt(vc[0]);
            t[1] += Integer.parseInt(vc[1]);
        }
        long last = number(p.get("lastUpdate"));
        JSONArray data = new JSONArray();
        for (JSONObject s : screens) {
            JSONArray all = s.getJSONArray("banners");
            JSONArray banners = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (bannerRev.get(all.getJSONObject(i).getLong("id")) > last)
                    banners.put(all.getJSONObject(i));
            }
            if (banners.length() > 0) {
                data.put(new JSONObject().put("name", s.getString("name")).put("key", s.getString("key"))
                        .put("banners", banners));
            }
        }
        return console(new JSONObject().put("data", data).put("lastUpdate", String.valueOf(bannerCounter)));
    }

    private JSONObject videos(Map<String, String> p) throws JSONException {
        JSONArray list = videos.has(p.get("mPageId")) ? videos.getJSONArray(p.get("mPageId")) : new JSONArray();
        int from = (int) number(p.get("mNextPageId"));
        int to = Math.min(list.length(), from + PAGE_SIZE);
        JSONArray out = new JSONArray();
        for (int i = from; i < to; i++) {
            String id = list.getJSONObject(i).getString("id");
            out.put(new JSONObject().put("id", id).put("description", list.getJSONObject(i).getString("description"))
                    .put("source", TV + "/livetv/video/" + id + ".mp4").put("link", TV + "/livetv/post/" + id)
                    .put("thumbnail", TV + "/images/video-" + id + ".png"));
        }
        JSONObject data = new JSONObject().put("videos", out);
        if (to < list.length())
            data.put("nextPageId", String.valueOf(to));
        return new JSONObject().put("code", 200).put("data", data);
    }

    private JSONObject videoView(String id) throws JSONException {
        Integer n = views.get(id);
        if (n == null)
            return new JSONObject().put("code", 404);
        views.put(id, n + 1);
        return new JSONObject().put("code", 200).put("data", new JSONObject().put("views", n + 1));
    }

    private JSONObject company(String code) throws JSONException {
        for (int i = 0; i < companies.length(); i++) {
            JSONObject c = companies.getJSONObject(i);
            if (c.getString("code").equals(code)) {
                return new JSONObject().put("status", 200).put("data",
                        new JSONObject(c, new String[]{"title", "address", "phone_number", "email", "website"}));
            }
        }
        return new JSONObject().put("status", 404);
    }

    /** The straight line: haversine distance, time at SPEED_KMH, both points as an encoded polyline. */
    private JSONObject directions(String origin, String destination) throws JSONException {
        String[] o = origin.split(",");
        String[] d = destination.split(",");
        double lat1 = Double.parseDouble(o[0]), lng1 = Double.parseDouble(o[1]);
        double lat2 = Double.parseDouble(d[0]), lng2 = Double.parseDouble(d[1]);
        double h = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        double km = 2 * 6371.0 * Math.asin(Math.sqrt(h));
        String distance = km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.US, "%.1f km", km);
        long minutes = Math.max(1, Math.round(km / SPEED_KMH * 60));
        StringBuilder points = new StringBuilder();
        long[] e5 = {Math.round(lat1 * 1e5), Math.round(lng1 * 1e5), Math.round(lat2 * 1e5), Math.round(lng2 * 1e5)};
        for (int i = 0; i < 4; i++) {
            long v = e5[i] - (i < 2 ? 0 : e5[i - 2]);
            v = v < 0 ? ~(v << 1) : v << 1;
            while (v >= 0x20) {
                points.append((char) ((0x20 | (v & 0x1f)) + 63));
                v >>= 5;
            }
            points.append((char) (v + 63));
        }
        // Unlike the Google Directions service, whose legs also carry numeric distance and
        // duration values, start and end addresses and a list of steps, and whose status can be
        // other than OK, this answer gives each leg only the text of its distance and duration and
        // always reports OK with exactly one route.
        JSONObject leg = new JSONObject().put("distance", new JSONObject().put("text", distance))
                .put("duration", new JSONObject().put("text", minutes + (minutes == 1 ? " min" : " mins")));
        JSONObject route = new JSONObject().put("legs", new JSONArray().put(leg))
                .put("overview_polyline", new JSONObject().put("points", points.toString()));
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(route));
    }

    /** A 32x32 PNG in one colour taken from the path. */
    private static byte[] png(String path) throws IOException {
        int n = 32, rgb = path.hashCode();
        byte[] raw = new byte[n * (1 + 3 * n)];
        for (int i = 0; i < raw.length; i++) {
            int k = i % (1 + 3 * n);
            raw[i] = k == 0 ? 0 : (byte) (rgb >> (8 * (2 - (k - 1) % 3)));
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream dz = new DeflaterOutputStream(z)) {
            dz.write(raw);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(n).putInt(n).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static JSONObject console(JSONObject response) throws JSONException {
        return new JSONObject().put("statusCode", 200).put("response", response);
    }

    private static int[] count(Map<Long, int[]> counts, long id) {
        return counts.computeIfAbsent(id, k -> new int[2]);
    }

    private static long number(String text) {
        return text == null || text.isEmpty() ? 0 : Long.parseLong(text);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static void parse(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static String read(InputStream in) {
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }
}
