/*
 * Turns a route string into an ordered LinkVo list and a JTS STRtree over the links' envelopes.
 * yaw tells whether a trace has left every link. chooseLink matches a fix to a link and derives
 * the remaining route, distance, time and due voice point. rebuildTree shrinks the index to the
 * links still ahead. Callers own linkList, the tree and voicePointList, which buildSTRtree fills
 * first. Every index comparison relies on the list order being the route order, and links are told
 * apart by identity.
 */
package com.pelmelix.map;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.index.strtree.STRtree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 导航计算：link 空间索引、偏航判断、位置匹配 link、语音点、剩余距离与时间。
 * 最近线段计算用以当前点为中心的局部平面（经度按 cos(纬度) 缩放）。
 */
public class RouteUtils {

    /** 轨迹点离所有 link 都超过该距离（米）即偏航 */
    public static final double YAW_DISTANCE = 30d;
    /** 语音点在垂足前方该距离（米）以内时播报 */
    public static final double TRIGGER_DISTANCE = 40d;
    /** 刚经过的语音点在该距离（米）以内仍播报 */
    public static final double PASSED_DISTANCE = 20d;
    /** 匹配 link 的搜索半径（米），范围内没有时在未走过的全部 link 中取 */
    public static final double SEARCH_DISTANCE = 100d;
    /** 行进方向与 link 相反时加到距离上的米数：距离相差不到该值时按方向取舍 */
    public static final double TIE_DISTANCE = 8d;

    /**
     * Metres per degree of latitude, about 111195 (π × 6371000 / 180); a degree of longitude is
     * this times cos(latitude).
     */
    private static final double M_PER_DEG = Math.PI * LatLon.EARTH_RADIUS / 180d;

    private static final GeometryFactory FACTORY = new GeometryFactory();

    /**
     * 解析 relLinks（linkId:限速:lon,lat;lon,lat|...），按路线顺序填 linkList，返回 link 的空间索引；
     * 去掉不在路线 link 上的语音点。
     */
    public STRtree buildSTRtree(String relLinks, List<LinkVo> linkList, List<VoicePoint> voicePointList) {
        linkList.clear();
        STRtree tree = new STRtree();
        for (String item : relLinks.split("\\|")) {
            // A limit of 3 keeps the point list whole; entries with missing fields, bad numbers or
            // fewer than two usable points are skipped silently.
            String[] arr = item.split(":", 3);
            if (arr.length < 3) {
                continue;
            }
            List<Coordinate> coords = new ArrayList<Coordinate>();
            double speed;
            try {
                speed = Double.parseDouble(arr[1]);
                for (String pt : arr[2].split(";")) {
                    String[] ll = pt.split(",");
                    if (ll.length >= 2) {
                        coords.add(new Coordinate(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])));
                    }
                }
            } catch (NumberFormatException e) {
                continue;
            }
            if (coords.size() < 2) {
                continue;
            }
            LinkVo vo = new LinkVo();
            vo.setLinkId(arr[0]);
            vo.setSpeed(speed);
            vo.setLineString(FACTORY.createLineString(coords.toArray(new Coordinate[0])));
            linkList.add(vo);
            // A query returns links whose envelope touches the box, not links near the point, so
            // every caller still measures the real distance.
            tree.insert(vo.getLineString().getEnvelopeInternal(), vo);
        }
        Iterator<VoicePoint> it = voicePointList.iterator();
        while (it.hasNext()) {
            // Voice points are removed from the caller's own list when their link id is not on the
            // parsed route.
            if (indexOf(linkList, it.next().getLinkId(), 0) < 0) {
                it.remove();
            }
        }
        tree.build();
        return tree;
    }

    /**
     * trace "lon,lat;lon,lat;..." 的每个点离树中所有 link 都超过 YAW_DISTANCE 米时为偏航
     */
    public boolean yaw(STRtree tree, String trace) {
        if (tree == null || trace == null) {
            return false;
        }
        boolean hasPoint = false;
        for (String pt : trace.split(";")) {
            String[] ll = pt.split(",");
            if (ll.length < 2) {
                continue;
            }
            double lon = Double.parseDouble(ll[0]);
            double lat = Double.parseDouble(ll[1]);
            hasPoint = true;
            // Any point within YAW_DISTANCE of a link answers false, so a yaw needs every parsed
            // point off the route; a trace with no parsed point also gives false.
            for (Object o : tree.query(around(lon, lat, YAW_DISTANCE))) {
                if (distance(lon, lat, ((LinkVo) o).getLineString().getCoordinates()) <= YAW_DISTANCE) {
                    return false;
                }
            }
        }
        return hasPoint;
    }

    /**
     * 把位置匹配到不在 last 所在 link 之前的最近 link（距离相近时取与 yaw 点 -> 位置 方向一致的），
     * 算垂足、当前 link 剩余路线、全程剩余距离与时间、该播报的语音点。
     */
    public ChooseLinkData chooseLink(double lon, double lat, Double yawLon, Double yawLat, PointRelLinkVo last,
                                     STRtree tree, List<VoicePoint> voicePointList, List<LinkVo> linkList) {
        // Links before the last match are never candidates; if the last link is not in the list,
        // the search starts from 0.
        int minIdx = last == null ? 0 : Math.max(0, linkList.indexOf(last.getLinkVo()));
        List<LinkVo> candidates = new ArrayList<LinkVo>();
        if (tree != null) {
            for (Object o : tree.query(around(lon, lat, SEARCH_DISTANCE))) {
                if (linkList.indexOf(o) >= minIdx) {
                    candidates.add((LinkVo) o);
                }
            }
        }
        // If nothing lies within the box, every link from minIdx on becomes a candidate; if minIdx
        // is past the end, this is empty too and matching fails.
        if (candidates.isEmpty()) {
            candidates.addAll(linkList.subList(Math.min(minIdx, linkList.size()), linkList.size()));
        }
        if (candidates.isEmpty()) {
            throw new IllegalStateException("no link to match");
        }
        // 行进方向（米）
        double k = Math.cos(Math.toRadians(lat)) * M_PER_DEG;
        double mx = 0;
        double my = 0;
        if (yawLon != null && yawLat != null) {
            mx = (lon - yawLon) * k;
            my = (lat - yawLat) * M_PER_DEG;
        }
        double move = Math.hypot(mx, my);
        LinkVo link = null;
        double bestScore = Double.MAX_VALUE;
        for (LinkVo vo : candidates) {
            Coordinate[] coords = vo.getLineString().getCoordinates();
            Integer[] idx = segPointIndex(lon, lat, coords);
            Coordinate foot = ptSegProj(coords[idx[0]], coords[idx[1]], new Coordinate(lon, lat));
            double score = LatLon.distance(lat, lon, foot.y, foot.x);
            double sx = (coords[idx[1]].x - coords[idx[0]].x) * k;
            double sy = (coords[idx[1]].y - coords[idx[0]].y) * M_PER_DEG;
            double len = Math.hypot(sx, sy) * move;
            // Below 1 m of movement, only distance counts. Example: a link 5 m away running
            // against the movement scores 13, while a link 10 m away running with it scores 10 and
            // wins.
            if (move >= 1d && len > 0) {
                // 方向相反最多加 TIE_DISTANCE 米，只改变距离相近时的取舍
                score += TIE_DISTANCE * (1 - (sx * mx + sy * my) / len) / 2;
            }
            if (score < bestScore) {
                bestScore = score;
                link = vo;
            }
        }
        int linkIdx = linkList.indexOf(link);

        PointRelLinkVo rel = new PointRelLinkVo(lon, lat, link);
        // When the match stays on the same link, the previous front index is handed to createRel;
        // a new link starts from a fresh relation.
        if (last != null && last.getLinkVo() == link && last.getFrontIdx() >= 0) {
            rel.createRel(last.getFrontIdx());
        } else {
            rel.createRel();
        }

        ChooseLinkData rs = new ChooseLinkData();
        rs.setPointRelLinkVo(rel);
        List<Coordinate> behind = rel.createBehindCoords();
        StringBuilder sb = new StringBuilder(link.getLinkId()).append(':');
        double remain = 0;
        for (int i = 0; i < behind.size(); i++) {
            Coordinate c = behind.get(i);
            if (i > 0) {
                sb.append(';');
                remain += LatLon.distance(behind.get(i - 1).y, behind.get(i - 1).x, c.y, c.x);
            }
            sb.append(c.x).append(',').append(c.y);
        }
        rs.setRouteData(sb.toString());
        double length = remain;
        // The time is the rest of this link at its own speed plus every later link in full at its
        // speed; a link with a speed of 0 or less adds no seconds.
        double time = seconds(remain, link.getSpeed());
        for (int i = linkIdx + 1; i < linkList.size(); i++) {
            LinkVo vo = linkList.get(i);
            length += vo.getLength();
            time += seconds(vo.getLength(), vo.getSpeed());
        }
        rs.setLength(length);
        rs.setTime(time);
        // The link length minus what is left is the metres already covered on it: a 300 m link
        // with 120 m left has 180 m covered.
        rs.setVoicePoint(dueVoicePoint(linkIdx, link.getLength() - remain, voicePointList, linkList));
        return rs;
    }

    /**
     * 语音点：沿路线在垂足前方 TRIGGER_DISTANCE 以内最近的一个，没有时取刚经过 PASSED_DISTANCE 以内的
     */
    private VoicePoint dueVoicePoint(int linkIdx, double passedOnLink, List<VoicePoint> voicePointList,
                                     List<LinkVo> linkList) {
        VoicePoint ahead = null;
        VoicePoint passed = null;
        double aheadDis = Double.MAX_VALUE;
        double passedDis = -Double.MAX_VALUE;
        for (VoicePoint vp : voicePointList) {
            // Starting at the previous link lets a point just behind still count as passed; points
            // on earlier links are skipped.
            int idx = indexOf(linkList, vp.getLinkId(), Math.max(0, linkIdx - 1));
            if (idx < 0) {
                continue;
            }
            // 语音点所在 link 起点相对当前 link 起点的路线距离
            double offset = 0;
            // Sums the links from the lower index to the higher: with the point on link 5 and
            // links 3 and 4 of 200 m and 150 m, the offset is 350, and it is negated when the
            // point lies behind.
            for (int i = Math.min(idx, linkIdx); i < Math.max(idx, linkIdx); i++) {
                offset += linkList.get(i).getLength();
            }
            if (idx < linkIdx) {
                offset = -offset;
            }
            // Skips points whose link starts beyond the trigger distance ahead of the foot, before
            // measuring along the link.
            if (offset - passedOnLink > TRIGGER_DISTANCE) {
                continue;
            }
            // d is the route distance from the foot to the point's own foot on its link, positive
            // ahead; d = 25 is a candidate ahead and d = -10 a candidate just passed.
            double d = offset + along(vp.getLon(), vp.getLat(), linkList.get(idx)) - passedOnLink;
            if (d >= 0 && d <= TRIGGER_DISTANCE && d < aheadDis) {
                ahead = vp;
                aheadDis = d;
            } else if (d < 0 && d >= -PASSED_DISTANCE && d > passedDis) {
                passed = vp;
                passedDis = d;
            }
        }
        return ahead != null ? ahead : passed;
    }

    /**
     * 当前 link 及其后的 link 组成的新树
     */
    public STRtree rebuildTree(ChooseLinkData rs, STRtree tree, List<LinkVo> linkList) {
        int idx = linkList.indexOf(rs.getPointRelLinkVo().getLinkVo());
        if (idx < 0) {
            return tree;
        }
        // A new tree is built because a built STRtree takes no further inserts; links behind drop
        // out of later queries.
        STRtree newTree = new STRtree();
        for (int i = idx; i < linkList.size(); i++) {
            LinkVo vo = linkList.get(i);
            newTree.insert(vo.getLineString().getEnvelopeInternal(), vo);
        }
        newTree.build();
        return newTree;
    }

    /**
     * relLinks 转为地图页的线数据 "-|-|lon,lat-lon,lat-...-"
     */
    public String navData(String relLinks) {
        // Joins points with '-' and drops a point equal to the one before:
        // "a:60:1,2;3,4|b:60:3,4;5,6" gives "-|-|1,2-3,4-5,6-". Speeds are not parsed here.
        StringBuilder sb = new StringBuilder("-|-|");
        String prev = null;
        for (String item : relLinks.split("\\|")) {
            String[] arr = item.split(":", 3);
            if (arr.length < 3) {
                continue;
            }
            for (String pt : arr[2].split(";")) {
                if (pt.length() > 0 && !pt.equals(prev)) {
                    sb.append(pt).append('-');
                    prev = pt;
                }
            }
        }
        return sb.toString();
    }

    /**
     * (dx, dy) 为 上一点 - 当前点，返回行进方向（正北顺时针，度，[0, 360)）
     */
    public double getAngle(double dx, double dy) {
        if (dx == 0 && dy == 0) {
            return 0d;
        }
        // With dx and dy as previous minus current, -dx and -dy point along the movement, and
        // atan2 measures clockwise from north: moving east gives 90, moving west gives -90, raised
        // to 270.
        double angle = Math.toDegrees(Math.atan2(-dx, -dy));
        // + 0d: -0.0 记为 0.0
        return angle < 0 ? angle + 360d : angle + 0d;
    }

    /**
     * 离点最近的线段下标 {i, i+1}，坐标少于 2 个时为 null
     */
    public Integer[] segPointIndex(double lon, double lat, Coordinate[] coords) {
        if (coords == null || coords.length < 2) {
            return null;
        }
        // Works in degrees on a plane centred on the point, with longitude scaled; squared lengths
        // are compared, and on a tie the first segment stays.
        double k = Math.cos(Math.toRadians(lat));
        int best = 0;
        double bestDis = Double.MAX_VALUE;
        for (int i = 0; i < coords.length - 1; i++) {
            double ax = (coords[i].x - lon) * k;
            double ay = coords[i].y - lat;
            double bx = (coords[i + 1].x - lon) * k;
            double by = coords[i + 1].y - lat;
            double t = projection(ax, ay, bx, by, 0, 0);
            double px = ax + t * (bx - ax);
            double py = ay + t * (by - ay);
            double d = px * px + py * py;
            if (d < bestDis) {
                bestDis = d;
                best = i;
            }
        }
        return new Integer[]{best, best + 1};
    }

    /**
     * p 在线段 ab 上的垂足，落在线段外时取端点
     */
    public Coordinate ptSegProj(Coordinate a, Coordinate b, Coordinate p) {
        double k = Math.cos(Math.toRadians(p.y));
        // Scaling x is linear, so the t found on the scaled plane also holds for the unscaled
        // coordinates below.
        double t = projection(a.x * k, a.y, b.x * k, b.y, p.x * k, p.y);
        return new Coordinate(a.x + t * (b.x - a.x), a.y + t * (b.y - a.y));
    }

    /** p 投影到 ab 上的参数，夹在 [0, 1] */
    private static double projection(double ax, double ay, double bx, double by, double px, double py) {
        double vx = bx - ax;
        double vy = by - ay;
        double len2 = vx * vx + vy * vy;
        if (len2 == 0) {
            return 0;
        }
        // Clamping keeps the foot on the segment: t = 1.3 becomes 1, which puts the foot at b.
        return Math.max(0d, Math.min(1d, ((px - ax) * vx + (py - ay) * vy) / len2));
    }

    /** 点到折线的距离（米） */
    private double distance(double lon, double lat, Coordinate[] coords) {
        Integer[] idx = segPointIndex(lon, lat, coords);
        Coordinate foot = ptSegProj(coords[idx[0]], coords[idx[1]], new Coordinate(lon, lat));
        return LatLon.distance(lat, lon, foot.y, foot.x);
    }

    /** 点的垂足离 link 起点的沿线距离（米） */
    private double along(double lon, double lat, LinkVo link) {
        Coordinate[] coords = link.getLineString().getCoordinates();
        Integer[] idx = segPointIndex(lon, lat, coords);
        Coordinate foot = ptSegProj(coords[idx[0]], coords[idx[1]], new Coordinate(lon, lat));
        double d = 0;
        for (int i = 0; i < idx[0]; i++) {
            d += LatLon.distance(coords[i].y, coords[i].x, coords[i + 1].y, coords[i + 1].x);
        }
        return d + LatLon.distance(coords[idx[0]].y, coords[idx[0]].x, foot.y, foot.x);
    }

    /** 以点为中心、半径 dis 米的外包矩形 */
    private static Envelope around(double lon, double lat, double dis) {
        double dLat = dis / M_PER_DEG;
        // 100 m is about 0.0009 degrees of latitude; the longitude span is widened by 1 /
        // cos(latitude), with the cosine floored at 0.01 so the box stays finite near the poles.
        double dLon = dLat / Math.max(0.01d, Math.cos(Math.toRadians(lat)));
        return new Envelope(lon - dLon, lon + dLon, lat - dLat, lat + dLat);
    }

    private static double seconds(double metres, double speedKmh) {
        // km/h divided by 3.6 is m/s: 360 m at 36 km/h takes 36 s; a speed of zero or less counts
        // as 0 s.
        return speedKmh > 0 ? metres / (speedKmh / 3.6d) : 0d;
    }

    private static int indexOf(List<LinkVo> linkList, String linkId, int from) {
        for (int i = from; i < linkList.size(); i++) {
            if (linkList.get(i).getLinkId().equals(linkId)) {
                return i;
            }
        }
        return -1;
    }
}
