/*
 * Checks which clips SoundUtils queues for announcements without playing any sound. setUp reads
 * the private sound pool, clip map and queue by reflection and names every loaded clip after its
 * raw resource. The start clip gets a ten-minute hold, which keeps the player thread busy and
 * leaves later announcements in the queue. queued() reads and clears that queue, and tests compare
 * clip names joined by spaces, with one "|"-ended group per queued player.
 */
package com.pelmelix.map;

import static org.junit.Assert.assertEquals;

import android.util.SparseIntArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/** The clips SoundUtils queues for an announcement, by the names of their raw resources. */
@RunWith(RobolectricTestRunner.class)
public class SoundUtilsTest {

    private SoundUtils sound;
    private Queue<Object> queue;
    private final Map<Integer, String> names = new HashMap<>();

    /**
     * getDeclaredField only looks at the object's own class, not its superclasses. The cast to T
     * is unchecked, so a wrong target type fails where the value is used.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    @Before
    public void setUp() throws Exception {
        sound = new SoundUtils(RuntimeEnvironment.getApplication());
        // each loaded clip by the name of the raw resource it was loaded from
        SparseIntArray res = field(Shadow.extract(field(sound, "soundpool")), "idToRes");
        // The shadow of the sound pool keeps, per sound id, the resource it was loaded from. Every
        // id in soundMap is resolved through it.
        Map<String, Integer> ids = field(sound, "soundMap");
        for (int id : ids.values()) {
            String raw = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(res.get(id));
            // The regex strips a leading "basic_" and a trailing "_" plus digits; for example
            // "basic_ten_1" becomes "ten".
            names.put(id, raw.replaceAll("^basic_|_\\d+$", ""));
        }
        // the player thread takes the start clip, held for ten minutes: later announcements stay queued
        Map<String, Integer> hold = field(sound, "soundHoldMap");
        // The hold must be set before playStart so the thread picks it up with the start clip.
        hold.put("basic_start", 600000);
        queue = field(sound, "queue");
        sound.playStart();
        // This waits until the thread has taken the start announcement. From then on the queue
        // only grows, until queued() clears it.
        TestSupport.idleUntil(queue::isEmpty);
    }

    private String names(List<int[]> clips) {
        StringBuilder sb = new StringBuilder();
        for (int[] clip : clips) {
            // Ids missing from soundMap are road clips. They are shown by the second element of
            // the clip, so the road array {9999, 50} shows as "road50".
            sb.append(names.containsKey(clip[0]) ? names.get(clip[0]) : "road" + clip[1]).append(' ');
        }
        return sb.toString().trim();
    }

    /** the announcements queued since the last call, each ended by "|" */
    private String queued() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Object player : queue) {
            sb.append(names(field(player, "playList"))).append('|');
        }
        // Clearing means the next call sees only announcements queued after this one.
        queue.clear();
        return sb.toString();
    }

    private String play(String voice, int[] road) throws Exception {
        sound.playData(voice, road);
        return queued();
    }

    /** voice point "lon,lat,disFlag,type,turnInLinkId,value": distance, turn list, road clip, message */
    @Test
    public void composesDistanceTurnsRoadAndMessage() throws Exception {
        int[] road = {9999, 50};
        // disFlag 200 is voiced as "2 hundred m", and 1500 and 2000 as kilometres with one
        // decimal. The road clip is added after "into" only when a road array is given. Several
        // turns in value, joined by "-", are voiced with "then".
        assertEquals("forward 2 hundred m left into road50|", play("0,0,200,1,10003,1", road));
        assertEquals("forward 1 point 5 km right|", play("0,0,1500,1,10003,2", null));
        assertEquals("forward 2 point 0 km right|", play("0,0,2000,1,10003,2", null));
        assertEquals("forward 1 point 5 km right into road50|", play("0,0,1500,1,10003,2", road));
        assertEquals("forward turn left then right|", play("0,0,0,1,10003,1-2", road));
        assertEquals("forward 3 hundred m off then right into road50|", play("0,0,300,1,10003,7-2", road));
        assertEquals("forward 3 hundred m right then off|", play("0,0,300,1,10003,2-7", road));
        assertEquals("fromleft 3 npath|", play("0,0,-1,1,10003,53!1", road));
        // The "#" in type and value yields two queued groups: the turn, then a separate deviate
        // announcement.
        assertEquals("forward 5 ten m right|deviate|", play("0,0,50,1#,10003,2#3", null));
        // Type 2 plays a single clip picked by value, with no distance or turn words.
        assertEquals("trafficlight|", play("0,0,0,2,10003,8", null));
        assertEquals("firestation|", play("0,0,0,2,10003,6", null));
    }

    /** numbers with shi/bai, the overspeed limit at most once in 20 s, deviation and end clips */
    @Test
    public void numbersOverspeedDeviationAndEnd() throws Exception {
        // Tens use "ten" after the digit (15 is "ten 5"), and a zero tens place is voiced as "0"
        // (105 is "1 hundred 0 5").
        assertEquals("ten", names(sound.numberData(10)));
        assertEquals("ten 5", names(sound.numberData(15)));
        assertEquals("1 hundred", names(sound.numberData(100)));
        assertEquals("1 hundred 0 5", names(sound.numberData(105)));
        assertEquals("1 hundred 1 ten", names(sound.numberData(110)));
        assertEquals("0", names(sound.numberData(0)));
        assertEquals("2 hundred 3 ten 4", names(sound.numberData(1234)));
        // The second limit, called within the 20 s window, is dropped. refresh resets the window,
        // so 45 is voiced next.
        sound.playOverSpeed(60);
        sound.playOverSpeed(80);
        assertEquals("overspeed 6 ten|", queued());
        sound.refresh();
        sound.playOverSpeed(45);
        assertEquals("overspeed 4 ten 5|", queued());
        // Two yaw calls and two end calls queue just one deviate and one end announcement.
        sound.playYaw("0");
        sound.playYaw("1");
        sound.playEnd();
        sound.playEnd();
        assertEquals("deviate|end|", queued());
    }
}
