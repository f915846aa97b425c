// Stand-in for the app's own backend server (its real address is hidden in the app and cannot be
// reached here). A small JDK-only HTTP server on 127.0.0.1 that answers the app's requests from
// stubs/backend/stations.xml, keeping ratings and position corrections in memory.
//
// The URL path is ignored (except that a path ending in ".jpg" asks for a station photo); the
// endpoints are told apart only by the plain query keys the app appends. The first query
// parameter carries "<appVersion>-<ANDROID_ID>" (or "-<ANDROID_ID>"); its key is not looked at.
//
// Start: java -cp <classes> backend.FuelServer PORT [DATAFILE]
// In a test: FuelServer server = FuelServer.start(0, null); ... server.getPort(); server.stop();
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class FuelServer implements HttpHandler {

    public static final String DEFAULT_DATA = "stubs/backend/stations.xml";
    /** Dataset requests without favourites return the stations within this many km of lat/long (all when either is not a number). */
    static final double RADIUS_KM = 50;
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final HttpServer server;
    private final String message, promo;
    private final List<Element> stations = new ArrayList<Element>();
    private final Map<String, String> fuelNames = new HashMap<String, String>();
    private final Map<String, String> fuelPremium = new HashMap<String, String>();
    private final Map<String, String> brandNames = new HashMap<String, String>();
    private long newestPrice;
    /** station guid -> device id -> {r1, r2, r3, date} */
    private final Map<String, Map<String, String[]>> ratings = new HashMap<String, Map<String, String[]>>();
    /** station id -> {lat, long} sent as a correction */
    private final Map<String, String[]> corrections = new HashMap<String, String[]>();

    public static void main(String[] args) throws Exception {
        FuelServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DEFAULT_DATA);
        System.err.println("FuelServer listening on 127.0.0.1:" + server.getPort());
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the given data file (null = default). */
    public static FuelServer start(int port, String dataFile) throws Exception {
        return new FuelServer(port, dataFile == null ? DEFAULT_DATA : dataFile);
    }

    private FuelServer(int port, String dataFile) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataFile)).getDocumentElement();
        message = root.getAttribute("msg");
        promo = root.getAttribute("msg2");
        for (Element e : children(root, "fuel")) {
            fuelNames.put(e.getAttribute("id"), e.getTextContent().trim());
            fuelPremium.put(e.getAttribute("id"), e.getAttribute("isPr"));
        }
        for (Element e : children(root, "brand")) {
            brandNames.put(e.getAttribute("id"), e.getTextContent().trim());
        }
        for (Element gs : children(root, "gs")) {
            stations.add(gs);
            for (Element ft : children(gs, "ft")) {
                newestPrice = Math.max(newestPrice, time(ft.getAttribute("dt")));
            }
            for (Element rt : children(gs, "rt")) {
                rated(gs.getAttribute("guid")).put(rt.getAttribute("dev"), new String[]{
                        rt.getAttribute("r1"), rt.getAttribute("r2"), rt.getAttribute("r3"), rt.getAttribute("dt")});
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String first = null;
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (rawQuery != null) {
            for (String part : rawQuery.split("&")) {
                if (part.length() == 0) continue;
                int eq = part.indexOf('=');
                String key = eq < 0 ? part : part.substring(0, eq);
                String value = eq < 0 ? "" : decode(part.substring(eq + 1));
                if (first == null) {
                    first = value;
                } else if (!q.containsKey(key)) {
                    q.put(key, value);
                }
            }
        }
        String device = first == null ? "" : first.substring(first.indexOf('-') + 1);

        String kind;
        String type = "text/plain; charset=utf-8";
        String text = null;
        byte[] body = null;
        synchronized (this) {
            if (path != null && path.endsWith(".jpg")) {
                kind = "photo";
                type = "image/png";
                body = photo(path);
            } else if (q.containsKey("sGUID")) {
                String guid = q.get("sGUID");
                if (station("guid", guid) == null) {
                    kind = "rating";
                } else if (q.containsKey("del")) {
                    kind = "rating delete";
                    rated(guid).remove(device);
                    text = "OK";
                } else if (q.containsKey("r1")) {
                    kind = "rating send";
                    text = sendRating(guid, device, q);
                } else {
                    kind = "own rating";
                    type = "application/json; charset=utf-8";
                    text = ownRating(guid, device);
                }
            } else if (q.containsKey("gsguid")) {
                kind = "price list";
                type = "text/xml; charset=utf-8";
                text = priceList(station("guid", q.get("gsguid")));
            } else if (q.containsKey("guid") && q.containsKey("jid")) {
                kind = "chart";
                type = "application/json; charset=utf-8";
                text = chart(station("guid", q.get("guid")), q.get("jid"));
            } else if (q.containsKey("id") && q.containsKey("lat") && q.containsKey("long") && !q.containsKey("f")) {
                kind = "correction";
                text = correction(q.get("id"), q.get("lat"), q.get("long"));
            } else if (q.containsKey("lat") && q.containsKey("long") && q.containsKey("f")) {
                kind = "dataset";
                type = "text/xml; charset=utf-8";
                text = dataset(q);
            } else if (first != null && q.isEmpty()) {
                kind = "ratings list";
                type = "application/json; charset=utf-8";
                text = ratingsList(device);
            } else {
                kind = "unknown";
            }
        }
        int status = 200;
        if (text != null) {
            body = text.getBytes("UTF-8");
        }
        if (body == null) {
            status = 404;
            type = "text/plain; charset=utf-8";
            body = "Not found".getBytes("UTF-8");
        } else if (body.length == 0) {
            status = 400;
            type = "text/plain; charset=utf-8";
            body = "Bad request".getBytes("UTF-8");
        }
        System.err.println("FuelServer: " + kind + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---- endpoints (null = 404, "" = 400) ----

    /** &lat=&long=&f=&b= [&d= days] [&favs=id,id]: stations with fuel f, brands b ("0" = all), near lat/long or in favs. */
    private String dataset(Map<String, String> q) {
        String fuel = q.get("f").trim().length() == 0 ? "1" : q.get("f").trim();
        String b = q.get("b") == null ? "" : q.get("b").trim();
        Set<String> brands = b.length() == 0 || b.equals("0") ? null : ids(b);
        Set<String> favs = q.containsKey("favs") ? ids(q.get("favs")) : null;
        double lat = number(q.get("lat")), lon = number(q.get("long")), days = number(q.get("d"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<gss msg=\"").append(xml(message)).append("\" msg2=\"").append(xml(promo))
                .append("\" qdate=\"").append(now()).append("\">\n");
        for (Element gs : stations) {
            Element ft = null;
            for (Element e : children(gs, "ft")) {
                if (e.getAttribute("id").equals(fuel)) ft = e;
            }
            String[] pos = position(gs);
            if (ft == null || (brands != null && !brands.contains(gs.getAttribute("br")))) continue;
            if (days > 0 && newestPrice - time(ft.getAttribute("dt")) > days * 86400000L) continue;
            if (favs != null) {
                if (!favs.contains(gs.getAttribute("id"))) continue;
            } else if (km(lat, lon, number(pos[0]), number(pos[1])) > RADIUS_KM) {
                continue;
            }
            String guid = gs.getAttribute("guid");
            double[][] stats = stats(guid);
            sb.append("<gs dd=\"").append(xml(gs.getAttribute("dd"))).append("\" ddid=\"").append(xml(gs.getAttribute("ddid")))
                    .append("\" mun=\"").append(xml(gs.getAttribute("mun"))).append("\" cnt=\"").append(xml(gs.getAttribute("cnt")))
                    .append("\" id=\"").append(xml(gs.getAttribute("id"))).append("\" guid=\"").append(xml(guid)).append("\">");
            sb.append("<lt>").append(pos[0]).append("</lt><lg>").append(pos[1]).append("</lg><ac>").append(pos[2]).append("</ac>");
            sb.append("<feat h24=\"").append(xml(gs.getAttribute("h24"))).append("\"/>");
            sb.append("<ow>").append(xml(gs.getAttribute("ow"))).append("</ow>");
            sb.append("<br id=\"").append(xml(gs.getAttribute("br"))).append("\">").append(xml(brand(gs))).append("</br>");
            sb.append("<ad>").append(xml(gs.getAttribute("ad"))).append("</ad>");
            sb.append("<ft id=\"").append(fuel).append("\" pr=\"").append(xml(ft.getAttribute("pr")))
                    .append("\" dt=\"").append(xml(ft.getAttribute("dt"))).append("\" jid=\"").append(fuel).append("\">")
                    .append(xml(fuelName(fuel))).append("</ft>");
            sb.append("<ph1>").append(xml(gs.getAttribute("ph1"))).append("</ph1><ph2>").append(xml(gs.getAttribute("ph2"))).append("</ph2>");
            sb.append("<ex>").append(xml(gs.getAttribute("ex"))).append("</ex>");
            sb.append("<rt>").append((int) stats[0][0]).append("</rt>");
            for (int i = 1; i <= 3; i++) {
                sb.append("<mo").append(i).append(">").append(format(stats[1][i - 1])).append("</mo").append(i).append(">");
            }
            for (int i = 1; i <= 3; i++) {
                sb.append("<stddev").append(i).append(">").append(format(stats[2][i - 1])).append("</stddev").append(i).append(">");
            }
            sb.append("<svi>").append(xml(gs.getAttribute("svi"))).append("</svi></gs>\n");
        }
        return sb.append("</gss>\n").toString();
    }

    /** &gsguid=: every fuel of that station. */
    private String priceList(Element gs) {
        if (gs == null) return null;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<fuels guid=\"")
                .append(xml(gs.getAttribute("guid"))).append("\">\n");
        for (Element ft : children(gs, "ft")) {
            String id = ft.getAttribute("id");
            String premium = fuelPremium.get(id);
            sb.append("<fuel type=\"").append(xml(id)).append("\" isPr=\"").append(premium == null || premium.length() == 0 ? "0" : xml(premium))
                    .append("\"><pr>").append(xml(ft.getAttribute("pr"))).append("</pr><du>").append(xml(ft.getAttribute("dt")))
                    .append("</du><fn>").append(xml(fuelName(id))).append("</fn></fuel>\n");
        }
        return sb.append("</fuels>\n").toString();
    }

    /** &guid=&jid=: the earlier prices of that station's fuel jid, oldest first (the app adds the current one). */
    private String chart(Element gs, String jid) {
        if (gs == null) return null;
        for (Element ft : children(gs, "ft")) {
            if (!ft.getAttribute("id").equals(jid)) continue;
            TreeMap<Long, String> history = new TreeMap<Long, String>();
            for (Element h : children(ft, "h")) {
                history.put(time(h.getAttribute("dt")) / 1000, h.getAttribute("pr"));
            }
            StringBuilder sb = new StringBuilder("{\"addcur\":\"true\",\"data\":[");
            for (Map.Entry<Long, String> e : history.entrySet()) {
                if (sb.charAt(sb.length() - 1) == '}') sb.append(',');
                sb.append("{\"d\":\"").append(e.getKey()).append("\",\"p\":\"").append(json(e.getValue())).append("\"}");
            }
            return sb.append("]}").toString();
        }
        return null;
    }

    /** &sGUID= alone: this device's rating of the station, or {} when it has none. */
    private String ownRating(String guid, String device) {
        String[] r = rated(guid).get(device);
        if (r == null) return "{}";
        return "{\"rating1\":\"" + json(r[0]) + "\",\"rating2\":\"" + json(r[1]) + "\",\"rating3\":\"" + json(r[2])
                + "\",\"ratingWhen\":\"" + json(r[3]) + "\"}";
    }

    /** &sGUID=&r1=&r2=&r3= [&up=]: stores (or replaces) this device's rating. */
    private String sendRating(String guid, String device, Map<String, String> q) {
        String[] r = new String[4];
        for (int i = 0; i < 3; i++) {
            double value = number(q.get("r" + (i + 1)));
            if (Double.isNaN(value)) return "";
            r[i] = String.format(Locale.US, "%.1f", value);
        }
        r[3] = now();
        rated(guid).put(device, r);
        return "OK";
    }

    /** Only the device parameter: this device's ratings with the rated stations' data. */
    private String ratingsList(String device) {
        StringBuilder sb = new StringBuilder("[");
        for (Element gs : stations) {
            String[] r = rated(gs.getAttribute("guid")).get(device);
            if (r == null) continue;
            String[] pos = position(gs);
            if (sb.length() > 1) sb.append(',');
            sb.append("{\"rating1\":\"").append(json(r[0])).append("\",\"rating2\":\"").append(json(r[1]))
                    .append("\",\"rating3\":\"").append(json(r[2])).append("\",\"ratingWhen\":\"").append(json(r[3]))
                    .append("\",\"fuelCompID\":\"").append(json(gs.getAttribute("br")))
                    .append("\",\"fuelCompName\":\"").append(json(brand(gs)))
                    .append("\",\"gasStationLat\":\"").append(pos[0]).append("\",\"gasStationLong\":\"").append(pos[1])
                    .append("\",\"gasStationOwner\":\"").append(json(gs.getAttribute("ow")))
                    .append("\",\"gasStationAddress\":\"").append(json(gs.getAttribute("ad")))
                    .append("\",\"gasStationID\":\"").append(json(gs.getAttribute("id")))
                    .append("\",\"stationGUID\":\"").append(json(gs.getAttribute("guid"))).append("\"}");
        }
        return sb.append("]").toString();
    }

    /** &id=&lat=&long=: the station's new position (ac ROOFTOP in later datasets). */
    private String correction(String id, String lat, String lon) {
        if (station("id", id) == null) return null;
        double la = number(lat), lo = number(lon);
        if (Double.isNaN(la) || Double.isNaN(lo)) return "";
        corrections.put(id, new String[]{String.valueOf(la), String.valueOf(lo)});
        return "OK";
    }

    /** A path ending in ".jpg": a 64x64 placeholder PNG, sky over road, the sky's colour taken from the photo id. */
    private static byte[] photo(String path) throws IOException {
        int end = path.length() - 4, start = end;
        while (start > 0 && Character.isDigit(path.charAt(start - 1))) start--;
        int seed = path.substring(start, end).hashCode() * 0x9E3779B1;
        int sky = 0x406080 | (seed & 0x3F3F7F);
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < 64; y++) {
            pixels.write(0);
            int rgb = y < 40 ? sky : 0x707070;
            for (int x = 0; x < 64; x++) {
                pixels.write(rgb >> 16);
                pixels.write(rgb >> 8);
                pixels.write(rgb);
            }
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(packed);
        deflater.write(pixels.toByteArray());
        deflater.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 64, 0, 0, 0, 64, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String name, byte[] data) throws IOException {
        byte[] tag = name.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(tag);
        crc.update(data);
        out.writeInt(data.length);
        out.write(tag);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    // ---- helpers ----

    /** {lat, long, accuracy}: a sent correction wins over the data file. */
    private String[] position(Element gs) {
        String[] fixed = corrections.get(gs.getAttribute("id"));
        if (fixed != null) return new String[]{fixed[0], fixed[1], "ROOFTOP"};
        return new String[]{gs.getAttribute("lt"), gs.getAttribute("lg"), gs.getAttribute("ac")};
    }

    /** {{count}, {means}, {standard deviations}} of all devices' ratings of a station. */
    private double[][] stats(String guid) {
        double[][] s = new double[3][3];
        Map<String, String[]> all = rated(guid);
        s[0][0] = all.size();
        for (int pass = 1; pass <= 2 && all.size() > 0; pass++) {
            for (String[] r : all.values()) {
                for (int i = 0; i < 3; i++) {
                    double v = Double.parseDouble(r[i]);
                    s[pass][i] += pass == 1 ? v / all.size() : (v - s[1][i]) * (v - s[1][i]) / all.size();
                }
            }
        }
        for (int i = 0; i < 3; i++) s[2][i] = Math.sqrt(s[2][i]);
        return s;
    }

    private Map<String, String[]> rated(String guid) {
        Map<String, String[]> m = ratings.get(guid);
        if (m == null) {
            m = new LinkedHashMap<String, String[]>();
            ratings.put(guid, m);
        }
        return m;
    }

    private Element station(String attribute, String value) {
        for (Element gs : stations) {
            if (gs.getAttribute(attribute).equals(value)) return gs;
        }
        return null;
    }

    private String brand(Element gs) {
        String name = brandNames.get(gs.getAttribute("br"));
        return name == null ? "" : name;
    }

    private String fuelName(String id) {
        String name = fuelNames.get(id);
        return name == null ? id : name;
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && ((Element) nodes.item(i)).getTagName().equals(tag)) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    private static Set<String> ids(String list) {
        Set<String> set = new HashSet<String>();
        for (String id : list.split(",")) {
            if (id.trim().length() > 0) set.add(id.trim());
        }
        return set;
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private static long time(String date) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    private static String format(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String json(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }
}
