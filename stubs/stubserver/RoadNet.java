/*
 * Part of the stub server (see StubServer): stands in for the map/navigation back end, a remote service
 * that no package registry serves. A small working replacement: it reads stub-data.txt (roads, POIs, a
 * no-entry polygon, statistics projects) and computes POI matches, nearest POI, shortest/alternative routes,
 * and the navigation strings (relLinks, relVoicePoint, relTurnSign) from that data.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class RoadNet {

    private static final double EARTH_R = 6371000.0;
    /** a snapped point this close to a link's end is that end (m) */
    private static final double END_SNAP = 1.0;
    /** bearing change (degrees) above which the route turns, and above which it is a U-turn */
    private static final double TURN_DEG = 30.0;
    private static final double UTURN_DEG = 150.0;
    /** the early turn announcement, and how far before a link's end the "turn now" point lies (m) */
    private static final int FAR_FLAG = 200;
    private static final double NOW_BEFORE = 5.0;

    static final class Link {
        String id;
        String name;
        int speed;
        boolean oneway;
        List<double[]> pts = new ArrayList<>();
    }

    static final class Poi {
        String name;
        String address;
        double lon;
        double lat;
    }

    /** a point put on the nearest link: pos = segment index + fraction along it */
    static final class Snap {
        Link link;
        double pos;
        double[] pt;
    }

    /** a directed piece of a link in the graph of one request */
    static final class Edge {
        String from;
        String to;
        Link link;
        List<double[]> pts;
        double len;
    }

    final List<Link> links = new ArrayList<>();
    final List<Poi> pois = new ArrayList<>();
    final List<double[]> fence = new ArrayList<>();
    final Map<String, Boolean> projects = new HashMap<>();

    RoadNet(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            if ("link".equals(f[0])) {
                Link l = new Link();
                l.id = f[1];
                l.name = f[2];
                l.speed = Integer.parseInt(f[3]);
                l.pts = parsePoints(f[4]);
                l.oneway = f.length > 5 && "oneway".equals(f[5]);
                links.add(l);
            } else if ("poi".equals(f[0])) {
                Poi p = new Poi();
                p.name = f[1];
                p.address = f[2];
                p.lon = Double.parseDouble(f[3]);
                p.lat = Double.parseDouble(f[4]);
                pois.add(p);
            } else if ("fence".equals(f[0])) {
                fence.addAll(parsePoints(f[1]));
            } else if ("project".equals(f[0])) {
                projects.put(f[1], "on".equals(f[2]));
            } else {
                throw new IOException("bad line in stub data: " + line);
            }
        }
        reader.close();
    }

    // ---------------------------------------------------------------- geometry

    static List<double[]> parsePoints(String s) {
        List<double[]> list = new ArrayList<>();
        for (String p : s.split(";")) {
            if (!p.trim().isEmpty()) {
                double[] pt = parsePoint(p);
                if (pt == null) {
                    throw new IllegalArgumentException("bad point: " + p);
                }
                list.add(pt);
            }
        }
        return list;
    }

    /** "lon,lat" -> {lon, lat}, or null when it is not a point */
    static double[] parsePoint(String s) {
        if (s == null) {
            return null;
        }
        String[] a = s.trim().split(",");
        if (a.length != 2) {
            return null;
        }
        try {
            double lon = Double.parseDouble(a[0].trim());
            double lat = Double.parseDouble(a[1].trim());
            if (Math.abs(lon) > 180 || Math.abs(lat) > 90 || Double.isNaN(lon) || Double.isNaN(lat)) {
                return null;
            }
            return new double[]{lon, lat};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String fmt(double[] p) {
        return String.format(Locale.US, "%.6f,%.6f", p[0], p[1]);
    }

    static String fmtLine(List<double[]> pts) {
        StringBuilder sb = new StringBuilder();
        for (double[] p : pts) {
            sb.append(sb.length() == 0 ? "" : ";").append(fmt(p));
        }
        return sb.toString();
    }

    /** haversine metres */
    static double dist(double[] a, double[] b) {
        double dLat = Math.toRadians(b[1] - a[1]);
        double dLon = Math.toRadians(b[0] - a[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[1]))
                * Math.cos(Math.toRadians(b[1])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_R * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static double length(List<double[]> pts) {
        double len = 0;
        for (int i = 1; i < pts.size(); i++) {
            len += dist(pts.get(i - 1), pts.get(i));
        }
        return len;
    }

    /** heading a -> b in degrees clockwise from north */
    static double bearing(double[] a, double[] b) {
        double dx = (b[0] - a[0]) * Math.cos(Math.toRadians((a[1] + b[1]) / 2));
        return (Math.toDegrees(Math.atan2(dx, b[1] - a[1])) + 360) % 360;
    }

    /** the point d metres along a line */
    static double[] along(List<double[]> pts, double d) {
        for (int i = 1; i < pts.size(); i++) {
            double seg = dist(pts.get(i - 1), pts.get(i));
            if (d <= seg && seg > 0) {
                return lerp(pts.get(i - 1), pts.get(i), d / seg);
            }
            d -= seg;
        }
        return pts.get(pts.size() - 1);
    }

    static double[] lerp(double[] a, double[] b, double t) {
        return new double[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t};
    }

    static double[] at(Link l, double pos) {
        int i = (int) Math.floor(pos);
        if (i >= l.pts.size() - 1) {
            return l.pts.get(l.pts.size() - 1);
        }
        return lerp(l.pts.get(i), l.pts.get(i + 1), pos - i);
    }

    /** the nearest point on any link */
    Snap snap(double[] p) {
        Snap best = null;
        double bestD = Double.MAX_VALUE;
        double k = Math.cos(Math.toRadians(p[1]));
        for (Link l : links) {
            for (int i = 0; i + 1 < l.pts.size(); i++) {
                double[] a = l.pts.get(i);
                double[] b = l.pts.get(i + 1);
                double abx = (b[0] - a[0]) * k;
                double aby = b[1] - a[1];
                double ab2 = abx * abx + aby * aby;
                double t = ab2 == 0 ? 0 : ((p[0] - a[0]) * k * abx + (p[1] - a[1]) * aby) / ab2;
                t = Math.max(0, Math.min(1, t));
                double[] foot = lerp(a, b, t);
                double d = dist(p, foot);
                if (d < bestD) {
                    bestD = d;
                    best = new Snap();
                    best.link = l;
                    best.pos = i + t;
                    best.pt = foot;
                }
            }
        }
        if (best != null) {
            int last = best.link.pts.size() - 1;
            if (dist(best.pt, best.link.pts.get(0)) < END_SNAP) {
                best.pos = 0;
            } else if (dist(best.pt, best.link.pts.get(last)) < END_SNAP) {
                best.pos = last;
            }
            best.pt = at(best.link, best.pos);
        }
        return best;
    }

    boolean inFence(double[] p) {
        boolean in = false;
        for (int i = 0, j = fence.size() - 1; i < fence.size(); j = i++) {
            double[] a = fence.get(i);
            double[] b = fence.get(j);
            if ((a[1] > p[1]) != (b[1] > p[1])
                    && p[0] < (b[0] - a[0]) * (p[1] - a[1]) / (b[1] - a[1]) + a[0]) {
                in = !in;
            }
        }
        return in;
    }

    String fenceLine() {
        List<double[]> ring = new ArrayList<>(fence);
        ring.add(fence.get(0));
        return fmtLine(ring);
    }

    Poi nearestPoi(double[] p) {
        Poi best = null;
        for (Poi poi : pois) {
            if (best == null || dist(p, new double[]{poi.lon, poi.lat}) < dist(p, new double[]{best.lon, best.lat})) {
                best = poi;
            }
        }
        return best;
    }

    // ---------------------------------------------------------------- graph and paths

    static String nodeOf(Link l, double pos) {
        if (pos == 0) {
            return fmt(l.pts.get(0));
        }
        if (pos == l.pts.size() - 1) {
            return fmt(l.pts.get(l.pts.size() - 1));
        }
        return l.id + "@" + pos;
    }

    static String nodeOf(Snap s) {
        return nodeOf(s.link, s.pos);
    }

    /** the road graph with every link cut at the snapped points, node -> outgoing edges */
    Map<String, List<Edge>> graph(Snap... snaps) {
        Map<String, List<Edge>> g = new HashMap<>();
        for (Link l : links) {
            TreeSet<Double> cuts = new TreeSet<>();
            cuts.add(0.0);
            cuts.add((double) (l.pts.size() - 1));
            for (Snap s : snaps) {
                if (s.link == l) {
                    cuts.add(s.pos);
                }
            }
            Double a = null;
            for (Double b : cuts) {
                if (a != null) {
                    List<double[]> piece = new ArrayList<>();
                    piece.add(at(l, a));
                    for (int k = (int) Math.floor(a) + 1; k < b; k++) {
                        piece.add(l.pts.get(k));
                    }
                    piece.add(at(l, b));
                    addEdge(g, nodeOf(l, a), nodeOf(l, b), l, piece);
                    if (!l.oneway) {
                        List<double[]> back = new ArrayList<>(piece);
                        Collections.reverse(back);
                        addEdge(g, nodeOf(l, b), nodeOf(l, a), l, back);
                    }
                }
                a = b;
            }
        }
        return g;
    }

    private static void addEdge(Map<String, List<Edge>> g, String from, String to, Link l, List<double[]> pts) {
        Edge e = new Edge();
        e.from = from;
        e.to = to;
        e.link = l;
        e.pts = pts;
        e.len = length(pts);
        List<Edge> out = g.get(from);
        if (out == null) {
            out = new ArrayList<>();
            g.put(from, out);
        }
        out.add(e);
    }

    static double length(Iterable<Edge> path) {
        double len = 0;
        for (Edge e : path) {
            len += e.len;
        }
        return len;
    }

    /** seconds: each piece's length at its link's speed limit */
    static double time(Iterable<Edge> path) {
        double t = 0;
        for (Edge e : path) {
            t += e.len / (e.link.speed / 3.6);
        }
        return t;
    }

    /** Dijkstra by length avoiding the banned edges and nodes; null when no path, empty when s == t */
    static List<Edge> shortest(Map<String, List<Edge>> g, String s, String t, Set<Edge> banEdges, Set<String> banNodes) {
        Map<String, Double> dist = new HashMap<>();
        Map<String, Edge> via = new HashMap<>();
        Set<String> done = new HashSet<>();
        dist.put(s, 0.0);
        while (true) {
            String u = null;
            for (Map.Entry<String, Double> en : dist.entrySet()) {
                if (!done.contains(en.getKey()) && (u == null || en.getValue() < dist.get(u))) {
                    u = en.getKey();
                }
            }
            if (u == null) {
                return null;
            }
            if (u.equals(t)) {
                break;
            }
            done.add(u);
            List<Edge> out = g.get(u);
            if (out == null) {
                continue;
            }
            for (Edge e : out) {
                if (banEdges.contains(e) || banNodes.contains(e.to) || done.contains(e.to)) {
                    continue;
                }
                double d = dist.get(u) + e.len;
                Double old = dist.get(e.to);
                if (old == null || d < old) {
                    dist.put(e.to, d);
                    via.put(e.to, e);
                }
            }
        }
        List<Edge> path = new ArrayList<>();
        for (String n = t; !n.equals(s); n = via.get(n).from) {
            path.add(via.get(n));
        }
        Collections.reverse(path);
        return path;
    }

    /** Yen's k shortest loopless paths, keeping an alternative only while it is at most maxFactor x the shortest */
    static List<List<Edge>> kShortest(Map<String, List<Edge>> g, String s, String t, int k, double maxFactor) {
        List<List<Edge>> found = new ArrayList<>();
        List<Edge> first = shortest(g, s, t, Collections.<Edge>emptySet(), Collections.<String>emptySet());
        if (first == null || first.isEmpty()) {
            return found;
        }
        found.add(first);
        List<List<Edge>> candidates = new ArrayList<>();
        while (found.size() < k) {
            List<Edge> last = found.get(found.size() - 1);
            for (int i = 0; i < last.size(); i++) {
                List<Edge> root = last.subList(0, i);
                Set<Edge> banEdges = new HashSet<>();
                for (List<Edge> p : found) {
                    if (p.size() > i && p.subList(0, i).equals(root)) {
                        banEdges.add(p.get(i));
                    }
                }
                Set<String> banNodes = new HashSet<>();
                for (Edge e : root) {
                    banNodes.add(e.from);
                }
                List<Edge> spur = shortest(g, last.get(i).from, t, banEdges, banNodes);
                if (spur != null) {
                    List<Edge> total = new ArrayList<>(root);
                    total.addAll(spur);
                    if (!candidates.contains(total) && !found.contains(total)) {
                        candidates.add(total);
                    }
                }
            }
            if (candidates.isEmpty()) {
                break;
            }
            Collections.sort(candidates, new Comparator<List<Edge>>() {
                @Override
                public int compare(List<Edge> a, List<Edge> b) {
                    return Double.compare(length(a), length(b));
                }
            });
            List<Edge> next = candidates.remove(0);
            if (length(next) > maxFactor * length(first)) {
                break;
            }
            found.add(next);
        }
        return found;
    }

    static List<double[]> points(List<Edge> path) {
        List<double[]> pts = new ArrayList<>();
        for (Edge e : path) {
            pts.addAll(pts.isEmpty() ? e.pts : e.pts.subList(1, e.pts.size()));
        }
        return pts;
    }

    // ---------------------------------------------------------------- navigation strings

    /** PathListRsp fields for a path (see FORMATS.md) */
    static Map<String, Object> pathList(List<Edge> path, boolean yaw) {
        List<String> relLinks = new ArrayList<>();
        List<String> voice = new ArrayList<>();
        List<String> signs = new ArrayList<>();
        for (int i = 0; i < path.size(); i++) {
            Edge e = path.get(i);
            String id = e.link.id;
            relLinks.add(id + ":" + e.link.speed + ":" + fmtLine(e.pts));
            double[] end = e.pts.get(e.pts.size() - 1);
            if (i == path.size() - 1) {
                voice.add(id + ":" + fmt(end) + ",-1,4," + id + ",9");
                signs.add(id + ";" + fmt(end) + ";E;" + e.link.name);
                continue;
            }
            Edge next = path.get(i + 1);
            double turn = bearing(next.pts.get(0), next.pts.get(1)) - bearing(e.pts.get(e.pts.size() - 2), end);
            turn = (turn + 540) % 360 - 180;
            if (Math.abs(turn) <= TURN_DEG) {
                continue;
            }
            String sign = Math.abs(turn) > UTURN_DEG ? "U" : turn < 0 ? "L" : "R";
            int type = "U".equals(sign) ? 7 : "L".equals(sign) ? 1 : 2;
            String tail = ",1," + next.link.id + "," + type;
            StringBuilder sb = new StringBuilder(id).append(":");
            if (e.len > FAR_FLAG + 20) {
                sb.append(fmt(along(e.pts, e.len - FAR_FLAG))).append(",").append(FAR_FLAG).append(tail).append(";");
            }
            sb.append(fmt(along(e.pts, Math.max(e.len - NOW_BEFORE, e.len / 2)))).append(",0").append(tail);
            voice.add(sb.toString());
            signs.add(id + ";" + fmt(end) + ";" + sign + ";" + next.link.name);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("relLinks", String.join("|", relLinks));
        data.put("relVoicePoint", String.join("|", voice));
        data.put("relTurnSign", String.join("|", signs));
        data.put("length", round1(length(path)));
        data.put("time", round1(time(path)));
        data.put("linkId", path.get(0).link.id);
        data.put("yaw", yaw ? "1" : "0");
        return data;
    }

    static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }
}
