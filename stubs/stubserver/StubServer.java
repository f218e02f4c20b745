/*
 * Stands in for the two remote servers the SDK talks to: the map/navigation API (ZJXLMapBuilder.mapBaseUrl:
 * navigate/poi, nearestpoi, routenow, path_listV6, appEventData) and the statistics API (/regionnavdm/isOpen,
 * appEventDataV4). They are services, not code any package registry serves. A small working replacement on
 * 127.0.0.1 (JDK com.sun.net.httpserver) for the example and the tests: every answer is computed from the
 * request and stub-data.txt (see RoadNet); wire formats as in FORMATS.md.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.pelmelix.statistics.library.RegiondmParamsOuterClass;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StubServer {

    private static final String STAT_PREFIX = "/regionnavdm/";
    /** routenow: at most this many routes, an alternative at most this factor longer than the shortest */
    private static final int MAX_ROUTES = 3;
    private static final double MAX_DETOUR = 1.6;

    private final HttpServer server;
    private final ExecutorService executor;
    private final RoadNet net;
    private final List<Map<String, Object>> events = new ArrayList<>();

    private StubServer(HttpServer server, ExecutorService executor, RoadNet net) {
        this.server = server;
        this.executor = executor;
        this.net = net;
    }

    /** starts on 127.0.0.1:port (0 = a free port) */
    public static StubServer start(int port) throws IOException {
        RoadNet net;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/stub-data.txt")) {
            if (in == null) {
                throw new IOException("/stubserver/stub-data.txt is not on the classpath");
            }
            net = new RoadNet(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        final StubServer stub = new StubServer(server, executor, net);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.handle(exchange);
            }
        });
        server.setExecutor(executor);
        server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String mapBaseUrl() {
        return statisticHost() + "/";
    }

    public String statisticHost() {
        return "http://127.0.0.1:" + port();
    }

    public String eventBaseUrl() {
        return statisticHost() + STAT_PREFIX;
    }

    /** every statistics event accepted so far, in arrival order */
    public List<Map<String, Object>> receivedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith(STAT_PREFIX)) {
                body = statistics(ex, path.substring(STAT_PREFIX.length()), q);
            } else {
                body = mapApi(path, q);
            }
            if (body == null) {
                status = 404;
                body = fail("no such api: " + path);
            }
        } catch (Exception e) {
            status = 500;
            body = json(rsp("1", "server error: " + e, null));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            if (!q.containsKey(k)) {
                q.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** non-ASCII escaped as \\uXXXX, so the answer reads the same in any client charset */
    private static String json(Object o) {
        return JSON.toJSONString(o, SerializerFeature.BrowserCompatible);
    }

    private static Map<String, Object> rsp(Object code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        if (message != null) {
            m.put("message", message);
        }
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    private static String fail(String message) {
        return json(rsp("1", message, null));
    }

    // ---------------------------------------------------------------- map API

    private String mapApi(String path, Map<String, String> q) {
        if ("/navigate/poi".equals(path)) {
            return poi(q.get("keyword"));
        } else if ("/navigate/nearestpoi".equals(path)) {
            return nearestPoi(RoadNet.parsePoint(q.get("coords")));
        } else if ("/navigate/routenow".equals(path)) {
            String[] points = q.containsKey("points") ? q.get("points").split(";") : new String[0];
            double[] s = RoadNet.parsePoint(notEmpty(q.get("sPoint")) ? q.get("sPoint") : points.length > 0 ? points[0] : null);
            double[] e = RoadNet.parsePoint(notEmpty(q.get("ePoint")) ? q.get("ePoint") : points.length > 1 ? points[1] : null);
            return routeNow(s, e);
        } else if ("/navigate/path_listV6".equals(path)) {
            List<double[]> trace = new ArrayList<>();
            try {
                trace = RoadNet.parsePoints(q.containsKey("sPoint") ? q.get("sPoint") : "");
            } catch (IllegalArgumentException ignored) {
                // a bad trace is answered below as a missing start
            }
            double[] s = trace.isEmpty() ? null : trace.get(trace.size() - 1);
            return pathList(s, RoadNet.parsePoint(q.get("ePoint")), "1".equals(q.get("yaw")));
        } else if ("/appEventData".equals(path)) {
            return json(rsp("0", "ok", null));
        }
        return null;
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }

    private static Map<String, Object> poiJson(RoadNet.Poi p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", p.name);
        m.put("address", p.address);
        m.put("lon", p.lon);
        m.put("lat", p.lat);
        return m;
    }

    private String poi(String keyword) {
        if (!notEmpty(keyword)) {
            return fail("keyword is empty");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (RoadNet.Poi p : net.pois) {
            if (p.name.contains(keyword.trim()) || p.address.contains(keyword.trim())) {
                list.add(poiJson(p));
            }
        }
        return json(rsp("0", "ok", Collections.singletonMap("poiList", list)));
    }

    private String nearestPoi(double[] p) {
        if (p == null) {
            return fail("coords must be \"lon,lat\"");
        }
        RoadNet.Poi poi = net.nearestPoi(p);
        if (poi == null) {
            return fail("no poi");
        }
        return json(rsp("0", "ok", Collections.singletonMap("poi", poiJson(poi))));
    }

    private String routeNow(double[] start, double[] end) {
        if (start == null || end == null) {
            return fail("start and end must be \"lon,lat\"");
        }
        RoadNet.Snap s = net.snap(start);
        RoadNet.Snap e = net.snap(end);
        List<List<RoadNet.Edge>> paths = RoadNet.kShortest(net.graph(s, e), RoadNet.nodeOf(s), RoadNet.nodeOf(e),
                MAX_ROUTES, MAX_DETOUR);
        List<Map<String, Object>> routes = new ArrayList<>();
        if (paths.isEmpty() && RoadNet.nodeOf(s).equals(RoadNet.nodeOf(e))) {
            // start and end on the same point of the road: one route of no length
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("points", RoadNet.fmt(s.pt) + ";" + RoadNet.fmt(e.pt));
            r.put("time", 0);
            r.put("length", 0);
            r.put("bindPoints", RoadNet.fmt(s.pt) + ";" + RoadNet.fmt(e.pt));
            routes.add(r);
        }
        // no path between them (another road network): an empty list
        for (List<RoadNet.Edge> path : paths) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("points", RoadNet.fmtLine(RoadNet.points(path)));
            r.put("time", Math.round(RoadNet.time(path)));
            r.put("length", RoadNet.round1(RoadNet.length(path)));
            r.put("bindPoints", RoadNet.fmt(s.pt) + ";" + RoadNet.fmt(e.pt));
            routes.add(r);
        }
        return json(rsp("0", "ok", routes));
    }

    private String pathList(double[] start, double[] end, boolean yaw) {
        if (start == null || end == null) {
            return fail("sPoint and ePoint must be given as \"lon,lat\"");
        }
        if (!net.fence.isEmpty() && net.inFence(start)) {
            return json(rsp("2", "inside a no-entry area", Collections.singletonMap("fence", net.fenceLine())));
        }
        RoadNet.Snap s = net.snap(start);
        RoadNet.Snap e = net.snap(end);
        List<RoadNet.Edge> path = RoadNet.shortest(net.graph(s, e), RoadNet.nodeOf(s), RoadNet.nodeOf(e),
                Collections.<RoadNet.Edge>emptySet(), Collections.<String>emptySet());
        if (path == null || path.isEmpty()) {
            return fail("no route");
        }
        return json(rsp("0", "ok", RoadNet.pathList(path, yaw)));
    }

    // ---------------------------------------------------------------- statistics API

    private String statistics(HttpExchange ex, String api, Map<String, String> q) throws IOException {
        if ("isOpen".equals(api)) {
            String project = q.get("projectID");
            if (!notEmpty(project)) {
                return json(rsp(1, "projectID is missing", null));
            }
            return json(rsp(0, null, Boolean.TRUE.equals(net.projects.get(project)) ? 1 : 0));
        }
        if (!"appEventDataV4".equals(api)) {
            return null;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            return json(rsp(1, "POST the events", null));
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.split(";")[0].trim();
        byte[] body = readBody(ex);
        List<Map<String, Object>> got = new ArrayList<>();
        if ("application/x-protobuf".equals(type)) {
            for (RegiondmParamsOuterClass.Regiondm r : RegiondmParamsOuterClass.RegiondmParams.parseFrom(body).getRegiondmList()) {
                got.add(event(r.getEventName(), r.getEventData(), r.getEventID(), r.getType(), r.getClientType(),
                        r.getProjectID(), r.getDeviceID(), (long) r.getTime(), "protobuf"));
            }
        } else if ("application/json".equals(type)) {
            JSONObject o = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            got.add(event(o.getString("eventName"), o.getString("eventData"), o.getString("eventID"), o.getInteger("type"),
                    o.getString("clientType"), o.getString("projectID"), o.getString("deviceID"), o.getLong("time"), "json"));
        } else {
            return json(rsp(1, "unsupported Content-Type: " + type, null));
        }
        if (got.isEmpty()) {
            return json(rsp(1, "no event", null));
        }
        for (Map<String, Object> e : got) {
            if (!Boolean.TRUE.equals(net.projects.get(e.get("projectID")))) {
                return json(rsp(1, "statistics are off for project " + e.get("projectID"), null));
            }
        }
        synchronized (events) {
            events.addAll(got);
        }
        return json(rsp(0, null, null));
    }

    private static Map<String, Object> event(String eventName, String eventData, String eventID, Integer type,
                                             String clientType, String projectID, String deviceID, Long time, String format) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("eventName", eventName);
        m.put("eventData", eventData);
        m.put("eventID", eventID);
        m.put("type", type);
        m.put("clientType", clientType);
        m.put("projectID", projectID);
        m.put("deviceID", deviceID);
        m.put("time", time);
        m.put("format", format);
        return Collections.unmodifiableMap(m);
    }
}
