package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the CMS's location web server: plain HTTP on 127.0.0.1 (an ephemeral port, which
 * the CMS stand-in hands to the app through Return_WebPort), with the paths the app calls. It
 * stores the positions reported to it, with their time; devices start at their directory place.
 * Answers are JSON with every value as a string, as the app's parsers expect.
 */
public class LocationServer {

    private final Cms cms;
    private HttpServer server;
    /** "type-objectid" -> positions in the order they came, each {lon, lat, epoch seconds}. */
    private final Map<String, List<double[]>> track = new LinkedHashMap<String, List<double[]>>();

    LocationServer(Cms cms) {
        this.cms = cms;
        long now = System.currentTimeMillis() / 1000;
        for (JsonNode d : cms.dir.get("devices")) {
            store(1, d.get("id").asInt(), d.get("lon").asDouble(), d.get("lat").asDouble(), now);
        }
    }

    public synchronized int port() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/location/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) {
                    answer(ex);
                }
            });
            server.start();
        }
        return server.getAddress().getPort();
    }

    synchronized void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public void store(int type, int id, double lon, double lat) {
        store(type, id, lon, lat, System.currentTimeMillis() / 1000);
    }

    public synchronized void store(int type, int id, double lon, double lat, long time) {
        String key = type + "-" + id;
        if (!track.containsKey(key)) {
            track.put(key, new ArrayList<double[]>());
        }
        track.get(key).add(new double[]{lon, lat, time});
    }

    /** The positions stored for a user (type 0) or device (type 1), oldest first. */
    public synchronized List<double[]> positions(int type, int id) {
        List<double[]> t = track.get(type + "-" + id);
        return t == null ? new ArrayList<double[]>() : new ArrayList<double[]>(t);
    }

    private static Map<String, String> position(int type, int id, double[] p) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("addtime", String.valueOf((long) p[2]));
        m.put("lat", String.valueOf(p[1]));
        m.put("lon", String.valueOf(p[0]));
        m.put("type", String.valueOf(type));
        m.put("objectid", String.valueOf(id));
        return m;
    }

    private void answer(HttpExchange ex) {
        try {
            String[] path = ex.getRequestURI().getPath().split("/");
            Map<String, String> form = form(ex.getRequestBody());
            Object out;
            String call = path[2];
            if (call.equals("notifyPosition")) {
                store(0, Integer.parseInt(form.get("userid")), Double.parseDouble(form.get("lon")),
                        Double.parseDouble(form.get("lat")));
                out = "ok";
            } else if (call.equals("getPositions")) {
                out = inView(Integer.parseInt(form.get("type")), form.get("objectids"),
                        Double.parseDouble(form.get("minLon")), Double.parseDouble(form.get("maxLon")),
                        Double.parseDouble(form.get("minLat")), Double.parseDouble(form.get("maxLat")));
            } else if (call.equals("getHistoricalPositions")) {
                int type = Integer.parseInt(path[3]);
                int id = Integer.parseInt(path[4]);
                long start = Long.parseLong(path[5]);
                long stop = Long.parseLong(path[6]);
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                List<double[]> t = positions(type, id);
                Collections.sort(t, new Comparator<double[]>() { // by time, as the server's query orders them
                    @Override
                    public int compare(double[] a, double[] b) {
                        return Double.compare(a[2], b[2]);
                    }
                });
                for (double[] p : t) {
                    if (p[2] >= start && p[2] <= stop) {
                        list.add(position(type, id, p));
                    }
                }
                out = list;
            } else if (call.equals("requestGetPosition")) {
                int userId = Integer.parseInt(path[4]);
                List<double[]> t = positions(0, userId);
                out = t.isEmpty() ? "" : position(0, userId, t.get(t.size() - 1));
            } else if (call.equals("getChannelLatLon")) {
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                for (JsonNode c : cms.dir.get("channels")) {
                    JsonNode d = cms.find("devices", "id", c.get("device").asInt());
                    Map<String, String> m = new LinkedHashMap<String, String>();
                    m.put("lat", c.get("lat").asText());
                    m.put("lon", c.get("lon").asText());
                    m.put("id", c.get("id").asText());
                    m.put("name", c.get("name").asText());
                    m.put("device_type", d.get("type").asText());
                    m.put("deviceid", d.get("id").asText());
                    m.put("type", "2");
                    m.put("channel", c.get("number").asText());
                    list.add(m);
                }
                out = list;
            } else {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = (out instanceof String ? (String) out : new ObjectMapper().writeValueAsString(out))
                    .getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        } catch (Exception e) {
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** The last position of each listed object of the type that lies inside the bounds. */
    private synchronized List<Map<String, String>> inView(int type, String ids, double minLon, double maxLon,
                                                          double minLat, double maxLat) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (String s : ids.split(",")) {
            if (s.trim().isEmpty()) {
                continue;
            }
            int id = Integer.parseInt(s.trim());
            List<double[]> t = track.get(type + "-" + id);
            if (t == null) {
                continue;
            }
            double[] p = t.get(t.size() - 1);
            if (p[0] >= minLon && p[0] <= maxLon && p[1] >= minLat && p[1] <= maxLat) {
                list.add(position(type, id, p));
            }
        }
        return list;
    }

    private static Map<String, String> form(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        Map<String, String> m = new HashMap<String, String>();
        for (String kv : bo.toString("UTF-8").split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }
}
