/*
 * Tests RouteUtils map matching on a three-link route. setUp parses the voice points and builds
 * the spatial tree, which also fills the link list. Each test then snaps fixes onto links through
 * chooseLink, passing the previous fix for heading and optionally the previous match. The tests
 * check the matched link, foot point, remaining length and time, which voice point is due, and how
 * rebuilding the tree drops passed links. They also cover the yaw check and the geometry helpers.
 * Expected distances come from LatLon.distance on the same coordinates.
 */
package com.pelmelix.map;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** RouteUtils on a hand-made route: A east, B east, then a left (L) turn into C north. */
public class RouteUtilsTest {

    /**
     * Each link is "id:speed:lon,lat;...", and "|" separates links. A and C have speed 36 and B
     * has 72. This matches the time assertion, which divides A and C by 10 and B by 20 (36 km/h is
     * 10 m/s, 72 km/h is 20 m/s).
     */
    private static final String LINKS = "A:36:104.05,30.594;104.051,30.594;104.052,30.594"
            + "|B:72:104.052,30.594;104.054,30.594|C:36:104.054,30.594;104.054,30.596";
    // turn announcement 0 m before B's end, arrival at C's end (NavPage.initVoicePointList's format)
    private static final String VOICES = "B:104.05395,30.594,0,1,C,1|C:104.054,30.596,0,4,C,0";

    private final RouteUtils utils = new RouteUtils();
    private final List<LinkVo> links = new ArrayList<LinkVo>();
    private final List<VoicePoint> voices = new ArrayList<VoicePoint>();
    private STRtree tree;

    @Before
    public void setUp() {
        // Each entry is "linkId:" followed by six comma fields. The fields map in order to lon,
        // lat, disFlag, type, turnInLinkId and value, so reordering them in VOICES breaks this
        // parse.
        for (String line : VOICES.split("\\|")) {
            String[] v = line.split(":")[1].split(",");
            VoicePoint vp = new VoicePoint();
            vp.setLinkId(line.split(":")[0]);
            vp.setLon(Double.parseDouble(v[0]));
            vp.setLat(Double.parseDouble(v[1]));
            vp.setDisFlag(Integer.parseInt(v[2]));
            vp.setType(v[3]);
            vp.setTurnInLinkId(v[4]);
            vp.setValue(v[5]);
            voices.add(vp);
        }
        // buildSTRtree appends the parsed links to the list in string order. The index-based
        // asserts (links.get(1) is B) rely on that order.
        tree = utils.buildSTRtree(LINKS, links, voices);
    }

    /**
     * The "from" point is the previous fix, which gives the direction of travel. last is the
     * previous match, or null for a fresh start.
     */
    private ChooseLinkData at(double lon, double lat, double fromLon, double fromLat, PointRelLinkVo last) {
        return utils.chooseLink(lon, lat, fromLon, fromLat, last, tree, voices, links);
    }

    /**
     * LatLon.distance takes latitude first; this helper keeps the lon,lat order used everywhere
     * else in the test.
     */
    private static double len(double lon1, double lat1, double lon2, double lat2) {
        return LatLon.distance(lat1, lon1, lat2, lon2);
    }

    @Test
    public void matchesFootLengthTimeAndNeverGoesBack() {
        assertEquals(3, links.size());
        assertEquals("B", links.get(1).getLinkId());
        assertEquals(72d, links.get(1).getSpeed(), 0);
        double a = len(104.05, 30.594, 104.052, 30.594);
        double c = len(104.054, 30.594, 104.054, 30.596);
        assertEquals(a, links.get(0).getLength(), 1e-6);

        // The fix is a hair north of A's second segment and moving east. It snaps to the foot
        // (104.0515, 30.594), and the route data restarts at that foot. The remaining part of A is
        // roughly 48 m at 10 m/s, on top of B (about 192 m at 20 m/s) and C (about 222 m at 10
        // m/s).
        ChooseLinkData rs = at(104.0515, 30.59401, 104.0513, 30.59401, null);
        PointRelLinkVo rel = rs.getPointRelLinkVo();
        assertSame(links.get(0), rel.getLinkVo());
        assertEquals(1, rel.getFrontIdx());
        assertEquals(104.0515, rel.getPedal().x, 1e-7);
        assertEquals(30.594, rel.getPedal().y, 1e-7);
        assertEquals("A:104.0515,30.594;104.052,30.594", rs.getRouteData());
        double rest = len(104.0515, 30.594, 104.052, 30.594);
        double b = links.get(1).getLength();
        assertEquals(rest + b + c, rs.getLength(), 0.01);
        assertEquals(rest / 10 + b / 20 + c / 10, rs.getTime(), 0.01);
        assertNull(rs.getVoicePoint());

        STRtree full = tree;
        // Rebuilding while the match is still on A keeps all three links. After the next fix
        // matches B, rebuilding drops A and leaves two.
        tree = utils.rebuildTree(rs, tree, links);
        assertEquals(3, tree.size());
        rs = at(104.053, 30.59401, 104.0528, 30.59401, rel);
        assertSame(links.get(1), rs.getPointRelLinkVo().getLinkVo());
        STRtree t = utils.rebuildTree(rs, tree, links);
        // The envelope covers the whole route, so the query returns every link still in the tree.
        List<?> left = t.query(new Envelope(104.0, 104.1, 30.5, 30.7));
        assertEquals(2, left.size());
        assertFalse(left.contains(links.get(0)));

        // a fix drifting back onto A stays on B, at B's start (rebuilt or full tree)
        for (STRtree each : new STRtree[]{t, full}) {
            tree = each;
            // This fix lies on A behind B's start and moves west. Because the previous match is on
            // B, the result is clamped to B's start instead of going back. The remaining length is
            // then exactly B plus C.
            ChooseLinkData back = at(104.0518, 30.594, 104.0519, 30.594, rs.getPointRelLinkVo());
            assertSame(links.get(1), back.getPointRelLinkVo().getLinkVo());
            assertEquals(104.052, back.getPointRelLinkVo().getPedal().x, 1e-7);
            assertEquals(b + c, back.getLength(), 0.01);
        }
    }

    @Test
    public void directionBreaksNearTiesAtTheTurn() {
        // 3.3 m from B, 1.9 m from C: moving east -> B, moving north -> C
        assertEquals("B", at(104.05398, 30.59403, 104.0537, 30.59403, null)
                .getPointRelLinkVo().getLinkVo().getLinkId());
        assertEquals("C", at(104.05398, 30.59403, 104.05398, 30.5938, null)
                .getPointRelLinkVo().getLinkVo().getLinkId());
    }

    @Test
    public void voicePointsDueOnlyNearThem() {
        // At 104.053 the fix is about 91 m short of the announcement point at 104.05395, so
        // nothing is due yet. At 104.0537 it is about 24 m short, and the turn is due.
        assertNull(at(104.053, 30.594, 104.0528, 30.594, null).getVoicePoint());
        VoicePoint turn = at(104.0537, 30.59401, 104.0535, 30.59401, null).getVoicePoint();
        assertNotNull(turn);
        assertEquals("1", turn.getType());
        assertEquals("C", turn.getTurnInLinkId());
        // just past the announcement point, still due; far along C, not any more
        assertSame(turn, at(104.05399, 30.594, 104.0538, 30.594, null).getVoicePoint());
        // Along C, about 55 m and 111 m past the turn, nothing is due. At 30.5958, about 22 m
        // before C's end, the arrival point is due, and the length is that remaining 22 m.
        assertNull(at(104.054, 30.5945, 104.054, 30.5943, null).getVoicePoint());
        assertNull(at(104.054, 30.5950, 104.054, 30.5948, null).getVoicePoint());
        VoicePoint end = at(104.054, 30.5958, 104.054, 30.5956, null).getVoicePoint();
        assertNotNull(end);
        assertEquals("4", end.getType());
        assertEquals(len(104.054, 30.5958, 104.054, 30.596),
                at(104.054, 30.5958, 104.054, 30.5956, null).getLength(), 0.01);
    }

    @Test
    public void yawInMetres() {
        // yaw reads a trace of recent fixes as "lon,lat;lon,lat;...". This trace stays within a
        // few metres of A and B.
        assertFalse(utils.yaw(tree, "104.0515,30.594;104.052,30.5941;104.053,30.594"));
        // 20 m south of A is still on the route, 40 m and 60 m are not
        assertFalse(utils.yaw(tree, "104.051,30.59382;104.051,30.59382;104.051,30.59382"));
        // Latitude 30.59382 is about 20 m south of the route; 30.59364 and 30.59346 are about 40 m
        // and 60 m south.
        assertTrue(utils.yaw(tree, "104.051,30.59364;104.0512,30.59346;104.0514,30.59346"));
        // The first two fixes are 60 m off, but the last is back on B, and the trace does not
        // count as yaw.
        assertFalse(utils.yaw(tree, "104.051,30.59346;104.0512,30.59346;104.053,30.594"));
        // All three fixes lie north-east beyond C's end, off every link.
        assertTrue(utils.yaw(tree, "104.0545,30.597;104.0546,30.5971;104.0547,30.5972"));
    }

    @Test
    public void geometryHelpers() {
        // The points where links meet (104.052 and 104.054 on the route) appear once in the joined
        // chain, not twice.
        assertEquals("-|-|104.05,30.594-104.051,30.594-104.052,30.594-104.054,30.594-104.054,30.596-",
                utils.navData(LINKS));
        // getAngle(last - current): heading of travel, clockwise from north
        assertEquals(90d, utils.getAngle(-1, 0), 1e-9);
        // The arguments are the last position minus the current one. So (0, -1) means latitude
        // grew, heading north, and the result is 0.
        assertEquals(0d, utils.getAngle(0, -1), 1e-9);
        assertEquals(180d, utils.getAngle(0, 1), 1e-9);
        assertEquals(270d, utils.getAngle(1, 0), 1e-9);
        Coordinate[] coords = links.get(0).getLineString().getCoordinates();
        // A single coordinate forms no segment, so no index pair is found.
        assertNull(utils.segPointIndex(104.05, 30.594, new Coordinate[]{coords[0]}));
        // Longitude 104.0517 lies between vertex 1 (104.051) and vertex 2 (104.052), so the
        // segment is reported by those two indices.
        assertArrayEquals(new Integer[]{1, 2}, utils.segPointIndex(104.0517, 30.5941, coords));
        // The point lies west of the segment's start. Its projection falls outside the segment,
        // and the foot is clamped to coords[0].
        Coordinate foot = utils.ptSegProj(coords[0], coords[1], new Coordinate(104.0499, 30.5941));
        assertEquals(104.05, foot.x, 1e-9);
        assertEquals(30.594, foot.y, 1e-9);
    }
}
