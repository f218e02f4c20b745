/*
 * Turns navigation events into spoken prompts by chaining short prerecorded clips. The constructor
 * reads a tab-separated table from link_seq, loads every fixed clip into a single-stream SoundPool
 * and starts a background consumer thread. Public play methods build a list of {sound id, hold
 * milliseconds} pairs, wrap it in a Player and put it on a shared blocking queue. The consumer
 * thread plays each pair, then sleeps for its hold time so the clips join into one phrase. Number
 * words, turn phrases and per-road clips are composed from the maps filled at start-up, and
 * refresh() resets the one-shot and duplicate-suppression state.
 */
package com.pelmelix.map;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

public class SoundUtils {

    /**
     * 超速报警重复播报的最小间隔（秒）
     */
    private static final int DUPLICATE_TIME_LIMIT = 20;

    /**
     * 用于去重的已播报语音点最大保存数量
     */
    private static final int VOICE_POINT_CNT_LIMIT = 50;

    /**
     * Maps a turn-in link id to its road sequence key, read from link_seq with one tab-separated
     * pair per line; play() uses it to find the road's raw clip.
     */
    private Map<String, String> roadSeqMap = new HashMap<>();

    private Context context;

    private boolean lock = false;

    /**
     * Work queue drained by QueueListener; with a bound of 1024, put() blocks and add() throws
     * once that many phrases are waiting.
     */
    private ArrayBlockingQueue<Player> queue = new ArrayBlockingQueue<Player>(
            1024);

    /**
     * Recently accepted voice points used to drop repeats in play(); insertion order is kept so
     * the oldest is at index 0.
     */
    private List<VoicePointUnit> voicePointUnitList = new LinkedList<>();

    /**
     * Holds an accepted voice point together with the wall-clock milliseconds at which play()
     * accepted it.
     */
    class VoicePointUnit {

        VoicePoint voicePoint;

        long time;
    }

    /**
     * Set once playStart() queues its clip; later calls are ignored until refresh().
     */
    private boolean started = false;

    /**
     * Set once playEnd() queues its clip; later calls are ignored until refresh().
     */
    private boolean ended = false;

    /**
     * Time in milliseconds of the last queued overspeed warning; -1 lets the first warning
     * through.
     */
    private long lastOverspeedTime = -1;

    /**
     * Created with one stream, so clips never overlap; QueueListener's sleeps space them out
     * instead.
     */
    private SoundPool soundpool;

    /**
     * Clip key to the id returned by SoundPool.load; every key used by voiceArray must be present
     * or unboxing a null throws.
     */
    private Map<String, Integer> soundMap = new HashMap<>();

    /**
     * Clip key to the milliseconds QueueListener sleeps after starting that clip, which sets the
     * gap before the next clip.
     */
    private Map<String, Integer> soundHoldMap = new HashMap<>();

    /**
     * Word token from the number builders ("0" to "9", "shi", "bai") to its clip key.
     */
    private Map<String, String> basicNumMap = new HashMap<>();

    /**
     * Turn type index (below 10) to the clip key spoken for it by voiceArrayTurn.
     */
    private Map<Integer, String> turnMap = new HashMap<>();

    /**
     * Message number parsed from a voice string to the clip key queued by playData.
     */
    private Map<Integer, String> messageMap = new HashMap<>();

    /**
     * Turn-in link id to its loaded road clip pair, so the raw-resource scan in play() runs at
     * most once per link until refresh().
     */
    private Map<String, int[]> voiceCache = new HashMap<>();

    /**
     * Clears pending phrases, re-arms start and end prompts and the overspeed timer, and forgets
     * cached road clips and recent points; the fixed clips in soundpool stay loaded.
     */
    public void refresh() {
        queue.clear();
        started = false;
        ended = false;
        lastOverspeedTime = -1;
        voiceCache.clear();
        voicePointUnitList.clear();
    }

    /**
     * Any failure while reading the table or loading clips is logged and construction continues,
     * so the maps may be partly filled; the consumer thread is started in both cases.
     */
    public SoundUtils(Context context) {
        try {
            this.context = context;
            InputStream input = context.getResources().openRawResource(
                    R.raw.link_seq);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    input));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Each line must hold at least one tab; a line without one makes array[1] throw,
                // which ends reading at that line through the outer catch.
                String[] array = line.trim().split("\t");
                roadSeqMap.put(array[0], array[1]);
            }
            reader.close();
            // A single stream means a new play() stops a clip still sounding, so the sleep after
            // each play is what keeps words whole.
            soundpool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            initBasicSound(context);
        } catch (Exception e) {
            e.printStackTrace();
            ALogUtils.e("Player init err !", e.getMessage());
        }
        // The consumer thread runs for the life of the process and is not stopped by refresh().
        try {
            new Thread(new QueueListener()).start();
        } catch (Exception e) {
            ALogUtils.e("Player init err !", e.getMessage());
        }
    }

    /**
     * Single consumer of queue: phrases are spoken strictly in the order they were queued, one at
     * a time.
     */
    class QueueListener implements Runnable {
        @Override
        public void run() {
            try {
                while (true) {
                    // Blocks until a phrase arrives; an interrupt here exits the loop through the
                    // outer catch and ends the thread.
                    Player player = queue.take();
                    for (int[] array : player.playList) {
                        try {
                            // array[0] is the SoundPool id and array[1] the hold time; a failure
                            // on one clip is logged and the rest of the phrase still plays.
                            soundpool.play(array[0], 1, 1, 0, 0, 1);
                            Thread.sleep(array[1]);
                        } catch (Exception e) {
                            ALogUtils.e("play run err: ", array[0] + "|" + array[1]);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each clip is registered under one key in both soundMap and soundHoldMap; keys that also
     * appear in turnMap, messageMap or basicNumMap become reachable from parsed voice data.
     */
    private void initBasicSound(Context context) {
        try {
            soundMap.put("basic_forward",
                    soundpool.load(context, R.raw.basic_forward_691, 1));
            soundHoldMap.put("basic_forward", 691);
            soundMap.put("basic_turn",
                    soundpool.load(context, R.raw.basic_turn_644, 1));
            soundHoldMap.put("basic_turn", 644);
            soundMap.put("basic_left",
                    soundpool.load(context, R.raw.basic_left_541, 1));
            soundHoldMap.put("basic_left", 541);
            // turnMap entries use TurnType indices, which voiceArrayTurn looks up only for types
            // below 10.
            turnMap.put(TurnType.LEFT.getIndex(), "basic_left");
            soundMap.put("basic_off",
                    soundpool.load(context, R.raw.basic_off_616, 1));
            soundHoldMap.put("basic_off", 616);
            turnMap.put(TurnType.TURN_OFF.getIndex(), "basic_off");
            soundMap.put("basic_right",
                    soundpool.load(context, R.raw.basic_right_526, 1));
            soundHoldMap.put("basic_right", 526);
            turnMap.put(TurnType.RIGHT.getIndex(), "basic_right");
            soundMap.put("basic_fromleft",
                    soundpool.load(context, R.raw.basic_fromleft_922, 1));
            soundHoldMap.put("basic_fromleft", 922);
            turnMap.put(TurnType.ALONE_LEFT_N.getIndex(), "basic_fromleft");
            soundMap.put("basic_fromright",
                    soundpool.load(context, R.raw.basic_fromright_843, 1));
            soundHoldMap.put("basic_fromright", 843);
            turnMap.put(TurnType.ALONE_RIGHT_N.getIndex(), "basic_fromright");
            soundMap.put("basic_leftpath",
                    soundpool.load(context, R.raw.basic_leftpath_1589, 1));
            soundHoldMap.put("basic_leftpath", 1589);
            turnMap.put(TurnType.ALONE_LEFT.getIndex(), "basic_leftpath");
            soundMap.put("basic_middlepath",
                    soundpool.load(context, R.raw.basic_middlepath_1606, 1));
            soundHoldMap.put("basic_middlepath", 1606);
            turnMap.put(TurnType.ALONE_MIDDLE.getIndex(), "basic_middlepath");
            soundMap.put("basic_npath",
                    soundpool.load(context, R.raw.basic_npath_1230, 1));
            soundHoldMap.put("basic_npath", 1230);
            soundMap.put("basic_rightpath",
                    soundpool.load(context, R.raw.basic_rightpath_1564, 1));
            soundHoldMap.put("basic_rightpath", 1564);
            turnMap.put(TurnType.ALONE_RIGHT.getIndex(), "basic_rightpath");
            soundMap.put("basic_arrive",
                    soundpool.load(context, R.raw.basic_arrive_1020, 1));
            soundHoldMap.put("basic_arrive", 1020);
            turnMap.put(TurnType.ARRIVE_TARGET.getIndex(), "basic_arrive");
            soundMap.put("basic_straight",
                    soundpool.load(context, R.raw.basic_straight_608, 1));
            soundHoldMap.put("basic_straight", 608);

            soundMap.put("basic_rotary",
                    soundpool.load(context, R.raw.basic_rotary_736, 1));
            soundHoldMap.put("basic_rotary", 736);

            soundMap.put("basic_offahead",
                    soundpool.load(context, R.raw.basic_offahead_1867, 1));
            soundHoldMap.put("basic_offahead", 1867);

            soundMap.put("basic_0", soundpool.load(context, R.raw.basic_0_350, 1));
            soundHoldMap.put("basic_0", 320);

            soundMap.put("basic_1", soundpool.load(context, R.raw.basic_1_350, 1));
            soundHoldMap.put("basic_1", 320);

            soundMap.put("basic_2", soundpool.load(context, R.raw.basic_2_350, 1));
            soundHoldMap.put("basic_2", 320);

            soundMap.put("basic_3", soundpool.load(context, R.raw.basic_3_350, 1));
            soundHoldMap.put("basic_3", 320);

            soundMap.put("basic_4", soundpool.load(context, R.raw.basic_4_350, 1));
            soundHoldMap.put("basic_4", 320);

            soundMap.put("basic_5", soundpool.load(context, R.raw.basic_5_350, 1));
            soundHoldMap.put("basic_5", 320);

            soundMap.put("basic_6", soundpool.load(context, R.raw.basic_6_350, 1));
            soundHoldMap.put("basic_6", 320);

            soundMap.put("basic_7", soundpool.load(context, R.raw.basic_7_350, 1));
            soundHoldMap.put("basic_7", 320);

            soundMap.put("basic_8", soundpool.load(context, R.raw.basic_8_350, 1));
            soundHoldMap.put("basic_8", 320);

            soundMap.put("basic_9", soundpool.load(context, R.raw.basic_9_350, 1));
            soundHoldMap.put("basic_9", 320);

            soundMap.put("basic_point",
                    soundpool.load(context, R.raw.basic_point_377, 1));
            soundHoldMap.put("basic_point", 350);

            soundMap.put("basic_ten", soundpool.load(context, R.raw.basic_ten_350,
                    1));
            soundHoldMap.put("basic_ten", 450);

            soundMap.put("basic_hundred",
                    soundpool.load(context, R.raw.basic_hundred_350, 1));
            soundHoldMap.put("basic_hundred", 350);

            soundMap.put("basic_km", soundpool.load(context, R.raw.basic_km_539, 1));
            soundHoldMap.put("basic_km", 539);

            soundMap.put("basic_m", soundpool.load(context, R.raw.basic_m_257, 1));
            soundHoldMap.put("basic_m", 257);

            soundMap.put("basic_start",
                    soundpool.load(context, R.raw.basic_start_1132, 1));
            soundHoldMap.put("basic_start", 1132);

            soundMap.put("basic_end", soundpool.load(context, R.raw.basic_end_2644,
                    1));
            soundHoldMap.put("basic_end", 2644);

            soundMap.put("basic_overspeed",
                    soundpool.load(context, R.raw.basic_overspeed_1708, 1));
            soundHoldMap.put("basic_overspeed", 1708);

            soundMap.put("basic_then",
                    soundpool.load(context, R.raw.basic_then_628, 1));
            soundHoldMap.put("basic_then", 628);

            soundMap.put("basic_into",
                    soundpool.load(context, R.raw.basic_into_666, 1));
            soundHoldMap.put("basic_into", 666);

            // The number builders emit digit characters, so these keys match exactly what
            // numberData and playOverSpeed produce.
            basicNumMap.put("0", "basic_0");
            basicNumMap.put("1", "basic_1");
            basicNumMap.put("2", "basic_2");
            basicNumMap.put("3", "basic_3");
            basicNumMap.put("4", "basic_4");
            basicNumMap.put("5", "basic_5");
            basicNumMap.put("6", "basic_6");
            basicNumMap.put("7", "basic_7");
            basicNumMap.put("8", "basic_8");
            basicNumMap.put("9", "basic_9");
            // "shi" and "bai" are the tens and hundreds place words inserted by the number
            // builders.
            basicNumMap.put("shi", "basic_ten");
            basicNumMap.put("bai", "basic_hundred");

            soundMap.put("basic_infence",
                    soundpool.load(context, R.raw.basic_infence_3040, 1));
            soundHoldMap.put("basic_infence", 3040);
            // Message numbers 1 to 8 are what playData parses out of field 5 for type 2 or 5
            // points, or after a '#'.
            messageMap.put(1, "basic_infence");

            soundMap.put("basic_fencetimeout",
                    soundpool.load(context, R.raw.basic_fencetimeout_3688, 1));
            soundHoldMap.put("basic_fencetimeout", 3688);
            messageMap.put(2,
                    "basic_fencetimeout");

            soundMap.put("basic_deviate",
                    soundpool.load(context, R.raw.basic_deviate_3436, 1));
            soundHoldMap.put("basic_deviate", 3436);
            messageMap.put(3, "basic_deviate");

            soundMap.put("basic_busstop",
                    soundpool.load(context, R.raw.basic_busstop_2824, 1));
            soundHoldMap.put("basic_busstop", 2824);
            messageMap.put(4, "basic_busstop");

            soundMap.put("basic_cross",
                    soundpool.load(context, R.raw.basic_cross_3688, 1));
            soundHoldMap.put("basic_cross", 3688);
            messageMap.put(5, "basic_cross");
            soundMap.put("basic_firestation", soundpool.load(context, R.raw.basic_firestation_3040, 1));
            soundHoldMap.put("basic_firestation", 3040);
            messageMap.put(6, "basic_firestation");
            soundMap.put("basic_parking", soundpool.load(context, R.raw.basic_parking_4084, 1));
            soundHoldMap.put("basic_parking", 4084);
            messageMap.put(7, "basic_parking");
            soundMap.put("basic_trafficlight", soundpool.load(context, R.raw.basic_trafficlight_4048, 1));
            soundHoldMap.put("basic_trafficlight", 4048);
            messageMap.put(8, "basic_trafficlight");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the off-ahead clip on every call, with no one-shot or timing guard.
     */
    public void playOffAhead() {
        try {
            List<int[]> acquireList = new ArrayList<>();
            acquireList.add(voiceArray("basic_offahead"));
            Player player = new Player(acquireList);
            queue.put(player);
        } catch (Exception e) {
            ALogUtils.e("play offahead err:", e.getMessage());
        }
    }

    /**
     * One-shot per route: started is set only after the clip is queued, so a failed put() leaves
     * it armed for a retry.
     */
    public void playStart() {
        if (started) {
            return;
        }
        try {
            int pointId = soundMap.get("basic_start");
            int holdTime = soundHoldMap.get("basic_start");
            List<int[]> acquireList = new ArrayList<>();
            acquireList.add(new int[]{pointId, holdTime});
            Player player = new Player(acquireList);
            queue.put(player);
            started = true;
        } catch (Exception e) {
            ALogUtils.e("start play err:", e.getMessage());
        }
    }

    /**
     * One-shot like playStart(), guarded by ended and cleared by refresh().
     */
    public void playEnd() {
        if (ended) {
            return;
        }
        try {
            int pointId = soundMap.get("basic_end");
            int holdTime = soundHoldMap.get("basic_end");
            List<int[]> acquireList = new ArrayList<>();
            acquireList.add(new int[]{pointId, holdTime});
            Player player = new Player(acquireList);
            queue.put(player);
            ended = true;
        } catch (Exception e) {
            ALogUtils.e("start play err:", e.getMessage());
        }
    }

    /**
     * Queues the deviation clip only when a non-empty trace id other than "0" is given.
     */
    public void playYaw(String saveTraceId) {
        if (TextUtils.isEmpty(saveTraceId) || "0".equals(saveTraceId)) {
            return;
        }
        try {
            int pointId = soundMap.get("basic_deviate");
            int holdTime = soundHoldMap.get("basic_deviate");
            List<int[]> acquireList = new ArrayList<>();
            acquireList.add(new int[]{pointId, holdTime});
            Player player = new Player(acquireList);
            queue.put(player);
        } catch (Exception e) {
            ALogUtils.e("start play err:", e.getMessage());
        }
    }

    /**
     * Speaks the overspeed clip followed by the speed read out in Chinese place-value order.
     */
    public void playOverSpeed(int speed) {
        long currentTime = System.currentTimeMillis();
        //报警不频繁处理
        if ((currentTime - lastOverspeedTime) < (DUPLICATE_TIME_LIMIT * 1000)) {
            return;
        }

        try {
            // Only the last three digits are spoken, e.g. 1234 becomes "234"; reparsing drops
            // leading zeros, so 1005 gives "005" and then 5.
            String digits = String.valueOf(speed);
            if (digits.length() > 3) {
                digits = digits.substring(digits.length() - 3);//取后三位
            }

            speed = Integer.parseInt(digits);

            digits = String.valueOf(speed);
            List<String> strList = new ArrayList<>();
            // Speed 0 fills strList but nothing is queued, because the phrase is built only in the
            // else branch, and the throttle timer is not updated.
            if (speed == 0) {
                strList.add("0");
            } else {
                int lastIdx = digits.length() - 1;
                int len = digits.length();
                // Walks digits from the ones place up, writing words in reverse and flipping them
                // at the end; 105 collects [5, 0, bai, 1] and becomes 1 bai 0 5.
                for (int i = lastIdx; i >= 0; i--) {
                    String s = digits.charAt(i) + "";
                    if (i == lastIdx) {
                        if (!s.equals("0")) {
                            strList.add(s);
                        }
                    } else if (i == lastIdx - 1) {
                        if (!s.equals("0")) {
                            strList.add("shi");
                            // A two-digit number starting with 1 drops the leading "1", so 15
                            // gives [5, shi] reversed to "shi 5"; 115 keeps it as "1 bai 1 shi 5".
                            if (!(s.equals("1") && len == 2)) {
                                strList.add(s);
                            }
                        } else {
                            // A zero tens digit is spoken only when a non-zero ones digit follows,
                            // so 105 says the 0 but 100 gives just "1 bai".
                            if (strList.size() > 0)
                                strList.add(s);
                        }
                    } else {
                        // Reached only for the hundreds digit, which is never zero after the
                        // reparse, so "bai" always follows a spoken digit.
                        strList.add("bai");
                        strList.add(s);
                    }
                }
                Collections.reverse(strList);
                List<int[]> acquireList = new ArrayList<>();
                int pointId = soundMap.get("basic_overspeed");
                int holdTime = soundHoldMap.get("basic_overspeed");
                acquireList.add(new int[]{pointId, holdTime});
                for (String word : strList) {
                    String key = basicNumMap.get(word);
                    pointId = soundMap.get(key);
                    holdTime = soundHoldMap.get(key);
                    acquireList.add(new int[]{pointId, holdTime});
                }
                Player player = new Player(acquireList);
                queue.add(player);
                // The throttle restarts only after a phrase is queued; a lookup failure such as a
                // '-' from a negative speed throws before this line and is only logged.
                lastOverspeedTime = currentTime;
            }

        } catch (Exception e) {
            ALogUtils.e("play speed err : ", e.getMessage());
        }
    }

    /**
     * Same digit-to-word rules as playOverSpeed, but returns the clip pairs instead of queuing
     * them; 0 yields one "0" pair, and a lookup failure returns whatever pairs were added before
     * it.
     */
    public List<int[]> numberData(int speed) {
        List<int[]> acquireList = new ArrayList<>();
        try {
            String digits = String.valueOf(speed);
            if (digits.length() > 3) {
                digits = digits.substring(digits.length() - 3);//取后三位
            }
            speed = Integer.parseInt(digits);
            digits = String.valueOf(speed);
            List<String> strList = new ArrayList<>();
            if (speed == 0) {
                strList.add("0");
            } else {
                int lastIdx = digits.length() - 1;
                int len = digits.length();
                for (int i = lastIdx; i >= 0; i--) {
                    String s = digits.charAt(i) + "";
                    if (i == lastIdx) {
                        if (!s.equals("0")) {
                            strList.add(s);
                        }
                    } else if (i == lastIdx - 1) {
                        if (!s.equals("0")) {
                            strList.add("shi");
                            if (!(s.equals("1") && len == 2)) {
                                strList.add(s);
                            }
                        } else {
                            if (strList.size() > 0)
                                strList.add(s);
                        }
                    } else {
                        strList.add("bai");
                        strList.add(s);
                    }
                }
                Collections.reverse(strList);
            }
            for (String word : strList) {
                String key = basicNumMap.get(word);
                int pointId = soundMap.get(key);
                int holdTime = soundHoldMap.get(key);
                acquireList.add(new int[]{pointId, holdTime});
            }

        } catch (Exception e) {
            ALogUtils.e("play speed err : ", e.getMessage());
        }
        return acquireList;
    }

    /**
     * Drops repeated navigation points, resolves the road clip for the point's turn-in link, then
     * hands a comma-joined description to playData.
     */
    public synchronized void play(VoicePoint voicePoint) {
        VoicePointUnit voicePointUnit = new VoicePointUnit();
        voicePointUnit.voicePoint = voicePoint;
        voicePointUnit.time = System.currentTimeMillis();
        Iterator<VoicePointUnit> it = voicePointUnitList.iterator();
        boolean contained = false;
        while (it.hasNext()) {
            VoicePoint voicePointTemp = it.next().voicePoint;
            // Only type "1" points are checked for repeats; two match when value, turn-in link id
            // and distance flag are all equal to a remembered point.
            if ("1".equals(voicePoint.getType())
                    && voicePointTemp.getValue().equals(voicePoint.getValue())
                    && voicePointTemp.getTurnInLinkId().equals(voicePoint.getTurnInLinkId())
                    && voicePointTemp.getDisFlag() == voicePoint.getDisFlag()) {
                contained = true;
                break;
            }
        }
        if (contained) {
            return;
        }
        voicePointUnitList.add(voicePointUnit);

        // Keeps at most 50 remembered points; adding the 51st evicts the oldest.
        if (voicePointUnitList.size() > VOICE_POINT_CNT_LIMIT) {
            voicePointUnitList.remove(0);
        }

        int[] soundData = null;
        {
            String turnInLinkId = voicePoint.getTurnInLinkId();
            // Cache miss: scans every R.raw field for the first name starting with "road_" +
            // sequence + "_"; an unknown link gives the prefix "road_null_", which matches no
            // field in the usual case.
            if (turnInLinkId != null && turnInLinkId.length() > 0) {
                soundData = voiceCache.get(turnInLinkId);
                if (soundData == null) {
                    String linkSeq = roadSeqMap.get(turnInLinkId);
                    Resources res = context.getResources();
                    Field[] fields = R.raw.class.getDeclaredFields();
                    for (int i = 0; i < fields.length; i++) {
                        fields[i].setAccessible(true);
                        String key = fields[i].getName();
                        if (key.startsWith("road_" + linkSeq + "_")) {
                            try {
                                int rawId = res.getIdentifier(key, "raw",
                                        context.getPackageName());
                                soundData = new int[]{
                                        soundpool.load(context, rawId, 1),
                                        Integer.parseInt(key.split("_")[2])};
                                voiceCache.put(turnInLinkId, soundData);
                                break;
                            } catch (Exception e) {
                                ALogUtils.e("load err: ", e.getMessage());
                            }
                        }
                    }
                }
            }
        }

        // Field order here fixes the indices playData reads: 0 lon, 1 lat, 2 distance flag, 3
        // type, 4 turn-in link id, 5 value.
        this.playData(voicePoint.getLon() + "," + voicePoint.getLat() + ","
                + voicePoint.getDisFlag() + "," + voicePoint.getType() + ","
                + voicePoint.getTurnInLinkId() + "," + voicePoint.getValue(), soundData);
    }

    /**
     * One queued phrase; playList is read in order by QueueListener.
     */
    class Player {

        private List<int[]> playList;

        public Player(List<int[]> playList) {
            this.playList = playList;
        }

        public void run() {
            if (!lock) {
                lock = true;
                lock = false;
            }
        }
    }

    /**
     * Parses the comma-joined point description and queues up to two phrases: a distance-and-turn
     * phrase for type 1, or a message for types 2 and 5, plus a message when the type contains
     * '#'.
     */
    public synchronized void playData(String voice, int[] soundData) {
        try {

            String[] fields = voice.split(",");
            List<int[]> acquireList = new ArrayList<>();
            // Type "1" or any longer type starting with '1' takes the navigation branch.
            if ("1".equals(fields[3]) || (fields[3].length() > 1 && fields[3].substring(0, 1).equals("1"))) {
                // 播报xx米后
                String distance = fields[2];

                // Distance -1 means no distance lead-in; 0 says "forward, turn" with no number.
                if (!"-1".equals(distance)) {
                    acquireList.add(voiceArray("basic_forward"));
                }

                if ("0".equals(distance)) {
                    acquireList.add(voiceArray("basic_turn"));
                } else if (!"-1".equals(distance)) {
                    // Under 1000 metres the value is read as a plain number plus "m", e.g. "300"
                    // gives "3 bai m".
                    if (distance.length() < 4) {
                        acquireList.addAll(numberData(Integer.parseInt(distance)));
                        acquireList.add(voiceArray("basic_m"));
                    } else {
                        // Four digits or more become kilometres with one decimal: the last two
                        // digits are dropped and the final remaining digit follows "point", so
                        // "1500" gives 15 and reads "1 point 5 km", "12345" reads "12 point 3 km";
                        // above six digits only the middle four are kept.
                        if (distance.length() > 6)
                            distance = distance.substring(distance.length() - 6,
                                    distance.length() - 2);
                        else
                            distance = distance.substring(0, distance.length() - 2);
                        acquireList.addAll(numberData(Integer.parseInt(distance
                                .substring(0, distance.length() - 1))));
                        acquireList.add(voiceArray("basic_point"));
                        acquireList.addAll(numberData(Integer.parseInt(distance
                                .substring(distance.length() - 1))));
                        acquireList.add(voiceArray("basic_km"));
                    }
                }

                // Anything after '#' in the value belongs to the message check further down, not
                // to the turn phrase.
                String turn = fields[5];
                int hashIdx = turn.indexOf("#");
                if (hashIdx > -1) {
                    turn = turn.substring(0, hashIdx);
                }

                acquireList.addAll(parseTurn(turn));

                // The road name is appended only when the last turn segment's type part is 1 or 2;
                // a one-character segment is that type, otherwise the type is everything after the
                // first character.
                boolean existJump = false;
                if (turn.indexOf("-") == -1) {
                    if (turn.length() == 1)
                        existJump = ("1".equals(turn) || "2".equals(turn));
                    else {
                    	String type = turn.substring(1);
                        existJump = ("1".equals(type) || "2".equals(type));
                    }
                } else {
                    String[] turns = turn.split("-");
                    String lastOne = turns[turns.length - 1];
                    if(lastOne.length() == 1)
                    	existJump = ("1".equals(lastOne) || "2".equals(lastOne));
                    else {
                    	String lastType = lastOne.substring(1);
	                    existJump = ("1".equals(lastType) || "2".equals(lastType));
                    }
                }

                // No road name for points with no distance lead-in.
                if ("-1".equals(distance)) {
                    existJump = false;
                }

                // Uses the raw field 2, not the trimmed distance, so the road name is spoken only
                // when the point is more than 100 m away.
                if (Integer.parseInt(fields[2]) <= 100) {
                    existJump = false;
                }

                // soundData is null when play() found no raw clip for the link, which skips the
                // "into" phrase.
                if (soundData != null && existJump) {
                    acquireList.add(voiceArray("basic_into"));
                    acquireList.add(soundData);
                }

                Player player = new Player(acquireList);
                queue.put(player);

            } else if ("2".equals(fields[3])
                    || "5".equals(fields[3])) {

                List<int[]> acquireList2 = new ArrayList<>();
                int messageNo = Integer.parseInt(fields[5]);
                acquireList2.add(voiceArray(messageMap.get(messageNo)));
                Player player = new Player(acquireList2);
                queue.put(player);
            }
            // The check is on the type field, but the message number is taken from the text after
            // the first '#' in field 5; with no '#' there, indexOf gives -1 and the whole value is
            // parsed.
            if (fields[3].indexOf("#") > -1) {
                String turn = fields[5];
                int hashIdx = turn.indexOf("#");
                String messageId = turn.substring(hashIdx + 1);

                List<int[]> acquireList2 = new ArrayList<>();
                int messageNo = Integer.parseInt(messageId);
                acquireList2.add(voiceArray(messageMap.get(messageNo)));
                Player player = new Player(acquireList2);
                queue.put(player);
            }

        } catch (Exception e) {
            ALogUtils.e("play data err !", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 语音封装
     */
    private List<int[]> parseTurn(String turn) {
        // Splits a turn string on '-' into segments, speaks each turn with "then" between
        // segments, and ignores anything after '!' in a segment.
        List<int[]> acquireList = new ArrayList<>();
        String[] turnArray = turn.split("-");
        int thenCount = 0;
        for (int i = 0, lastIdx = turnArray.length - 1; i <= lastIdx; i++) {

            String item = turnArray[i];

            String typeText = "-1";
            int pathNo = -1;
            String[] parts = item.split("!");
            // Multi-character segments whose first digit is ALONE_LEFT_N or ALONE_RIGHT_N carry a
            // path number after it; other multi-character segments are read whole as the turn
            // type, e.g. "12" is type 12.
            if (parts[0].length() > 1) {
                typeText = parts[0].substring(0, 1);
                int firstType = Integer.parseInt(typeText);
                if (firstType == TurnType.ALONE_LEFT_N.getIndex()
                        || firstType == TurnType.ALONE_RIGHT_N.getIndex()) {
                    pathNo = Integer.parseInt(parts[0].substring(1));
                } else {
                    typeText = parts[0];
                }
            } else {
                typeText = parts[0];
            }

            int turnType = Integer.parseInt(typeText);

            acquireList.addAll(voiceArrayTurn(turnType));

            if (pathNo > -1) {
                acquireList.addAll(numberData(pathNo));
                acquireList.add(voiceArray("basic_npath"));
            }

            // thenCount reaches lastIdx only after the second-to-last segment, so "then" falls
            // between segments and never after the last; "3-5" gives turn 3, then, turn 5.
            if (thenCount < lastIdx) {
                acquireList.add(voiceArray("basic_then"));
                thenCount++;
            }
        }

        return acquireList;
    }

    /*
     * 语音
     */
    private int[] voiceArray(String str) {
        // Throws when the key is missing from either map, because the null value is unboxed into
        // an int.
        return new int[]{soundMap.get(str), soundHoldMap.get(str)};
    }

    private List<int[]> voiceArrayTurn(int turnType) {
        List<int[]> ret = new ArrayList<>();
        // Types below 10 use the single clip from turnMap; 10, 11 and 12 add "rotary" before off,
        // left or straight.
        if (turnType < 10) {
            String key = turnMap.get(turnType);
            int pointId = soundMap.get(key);
            int holdTime = soundHoldMap.get(key);
            ret.add(new int[]{pointId, holdTime});
        } else {
            switch (turnType) {
                case 10:
                    ret.add(voiceArray("basic_rotary"));
                    ret.add(voiceArray("basic_off"));
                    break;
                case 11:
                    ret.add(voiceArray("basic_rotary"));
                    ret.add(voiceArray("basic_left"));
                    break;
                case 12:
                    ret.add(voiceArray("basic_rotary"));
                    ret.add(voiceArray("basic_straight"));
                    break;
                // Every type of 13 or more is spoken as rotary followed by right.
                default:
                    ret.add(voiceArray("basic_rotary"));
                    ret.add(voiceArray("basic_right"));

            }
        }
        return ret;
    }

}
