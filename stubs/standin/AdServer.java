package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the ad-config and ad-media server (the sdk-config host UniSDK.init asks). Bound to
 * 127.0.0.1 on a free port:
 * <ul>
 * <li>GET /uniconfig/sdk/getMaterials?appId=ID: {"code":0,"data":{...}} with the six lists
 * UniSDK.init reads, every URL naming this server and the app id; 400 without an app id.</li>
 * <li>GET /media/ID/NAME.png: a small solid-colour PNG; /media/ID/NAME.mp4: a small MP4 (a valid
 * container of PLAY_SECONDS with no tracks: enough for code that downloads it and hands the path
 * on, not for a real decoder).</li>
 * <li>GET /landing/ID/NAME: the advertiser page the click URLs open, a line of HTML.</li>
 * </ul>
 * Run alone: {@code main} prints the config URL and serves until stopped.
 */
public class AdServer {
    public static final String CONFIG_PATH = "/uniconfig/sdk/getMaterials";
    private static final int PLAY_SECONDS = 3;

    private final HttpServer server;
    private volatile String[] strategy = {"1", "0", "0", "10", "5"};
    private volatile String[][] sources = {{"内部填充", "1", "2"}, {"topon", "1", "1"}};
    private volatile int rewardedVideos = 2;

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(CONFIG_PATH, this::materials);
        server.createContext("/media/", this::media);
        server.createContext("/landing/", exchange -> send(exchange, 200, "text/html; charset=utf-8",
                ("<html><body>Advertiser page " + exchange.getRequestURI().getPath() + "</body></html>").getBytes(StandardCharsets.UTF_8)));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The config URL without the query, what UniSDK appends "?appId=" to.
     */
    public String configUrl() {
        return baseUrl() + CONFIG_PATH;
    }

    /**
     * The strategy the next answers carry (strings, as the server sends them). Default: on, no
     * new-user protection, no interval, 10 a day, 5 an hour.
     */
    public void setStrategy(String status, String newUserProtectTimeSeconds, String triggerIntervalSeconds,
                            String triggerMaxCountByDay, String triggerMaxCountByHour) {
        strategy = new String[]{status, newUserProtectTimeSeconds, triggerIntervalSeconds, triggerMaxCountByDay, triggerMaxCountByHour};
    }

    /**
     * The ad sources (adSourceName, configState, dispalyCount) the next answers carry for both the
     * interstitial and the rewarded video. Default: 内部填充 for 2 shows, then topon for 1.
     */
    public void setSources(String[]... sources) {
        this.sources = sources;
    }

    /**
     * How many rewarded videos (1 or 2) the next answers carry. Default: 2.
     */
    public void setRewardedVideos(int count) {
        rewardedVideos = count;
    }

    private void materials(HttpExchange exchange) throws IOException {
        String appId = query(exchange.getRequestURI().getRawQuery(), "appId");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (appId == null || appId.isEmpty()) {
            answer.put("code", 1);
            answer.put("msg", "appId is required");
            sendJson(exchange, 400, answer);
            return;
        }
        String media = baseUrl() + "/media/" + appId + "/";
        String landing = baseUrl() + "/landing/" + appId + "/";
        Map<String, Object> data = new LinkedHashMap<>();
        List<Object> videos = new ArrayList<>();
        List<Object> interstitials = new ArrayList<>();
        List<Object> rewarded = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            videos.add(map("id", appId + "-float-" + i, "url", media + "float_" + i + ".mp4",
                    "androidDownloadUrl", landing + "float_" + i));
            interstitials.add(map("downloadUrl", landing + "interstitial_" + i,
                    "materialUrl", media + "interstitial_" + i + ".png", "materialType", 1));
            if (i <= rewardedVideos) {
                rewarded.add(map("downloadUrl", landing + "reward_" + i,
                        "materialUrl", media + "reward_" + i + ".mp4", "materialType", 2));
            }
        }
        String[] s = strategy;
        data.put("videoList", videos);
        data.put("strategyList", List.of(map("status", s[0], "newUserProtectTimeSeconds", s[1],
                "triggerIntervalSeconds", s[2], "triggerMaxCountByDay", s[3], "triggerMaxCountByHour", s[4])));
        List<Object> sources = new ArrayList<>();
        for (String[] source : this.sources) {
            sources.add(map("adSourceName", source[0], "configState", source[1], "dispalyCount", source[2]));
        }
        data.put("interstitialSource", sources);
        data.put("rewardedVideoSource", sources);
        data.put("interstitialConfig", interstitials);
        data.put("rewardedVideoConfig", rewarded);
        answer.put("code", 0);
        answer.put("data", data);
        sendJson(exchange, 200, answer);
    }

    private void media(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath();
        if (name.endsWith(".png")) {
            send(exchange, 200, "image/png", png(160, 240, name.hashCode()));
        } else if (name.endsWith(".mp4")) {
            send(exchange, 200, "video/mp4", mp4(PLAY_SECONDS));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private static String query(String rawQuery, String key) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A width x height PNG in one opaque colour, taken from seed (kept mid-dark so white text on it
     * reads).
     */
    static byte[] png(int width, int height, int seed) throws IOException {
        byte r = (byte) (0x20 + (seed & 0x5F)), g = (byte) (0x20 + ((seed >> 8) & 0x5F)), b = (byte) (0x20 + ((seed >> 16) & 0x5F));
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, p = 0; y < height; y++) {
            raw[p++] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                raw[p++] = r;
                raw[p++] = g;
                raw[p++] = b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB, deflate, no filter method, no interlace
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /**
     * An MP4 (ISO base media) file of the given length: an ftyp box and a moov box holding only
     * the movie header.
     */
    static byte[] mp4(int seconds) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(28);
        out.writeBytes("ftypisom");
        out.writeInt(0x200);
        out.writeBytes("isomiso2mp41");
        out.writeInt(8 + 108);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.writeInt(0);           // version 0, no flags
        out.writeInt(0);           // creation time
        out.writeInt(0);           // modification time
        out.writeInt(1000);        // time scale: ms
        out.writeInt(seconds * 1000);
        out.writeInt(0x00010000);  // rate 1.0
        out.writeShort(0x0100);    // volume 1.0
        out.write(new byte[10]);   // reserved
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int m : matrix) {
            out.writeInt(m);
        }
        out.write(new byte[24]);   // pre-defined
        out.writeInt(1);           // next track id
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        AdServer adServer = new AdServer();
        adServer.start();
        System.out.println("ad server: " + adServer.configUrl() + "?appId=<your ADS_APPID>   (Ctrl-C stops it)");
        Thread.currentThread().join();
    }
}
