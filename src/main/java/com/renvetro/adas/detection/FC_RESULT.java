/*
 * Preallocated mirror of the native detection result: obj holds object detections and tracks, and
 * lane holds lane-line state and four point lists. The constructors build every array and every
 * element up front, so each slot already exists when the object is handed to detectAdasLib.
 * clear() walks the same tree back to zero, resetting counts such as detnum, track_num, trace_num
 * and the point counts together with the entries. Detection keeps a single instance and clears it
 * before each frame.
 */
package com.renvetro.adas.detection;

import android.support.annotation.Keep;

// Field names and layout are read by the native library; do not rename.
@SuppressWarnings("unused")
@Keep
public class FC_RESULT {

    /**
     * Three float coefficients and an integer score; clear() zeroes all four.
     */
    @Keep private static class LdLine {
        @Keep public float a;
        @Keep public float b1;
        @Keep public float b2;
        @Keep public int Score;

        public LdLine() {
        }

        public void clear() {
            a = 0.0f;
            b1 = 0.0f;
            b2 = 0.0f;
            Score = 0;
        }
    }

    /**
     * A float x/y pair, used for the wheel points and every lane point list.
     */
    @Keep private static class LdPoint2f {
        @Keep public float x;
        @Keep public float y;

        public LdPoint2f() {
        }

        public void clear() {
            x = 0.0f;
            y = 0.0f;
        }
    }

    /**
     * Inner class, so each instance belongs to an enclosing FC_RESULT and is created by its
     * constructor.
     */
    @Keep public class FC_DET_RESULT_LD {
        @Keep public class LineInfo {
            /**
             * These constants set the array sizes in the constructor only; clear() loops over the
             * arrays themselves, so changing a size needs no edit there.
             */
            private static final int MAX_EGO_LANE_PARAS = 4;
            private static final int MAX_LD_POINT_2F = 2;

            @Keep public LdLine[] m_PrevEgoLaneParas;
            @Keep public LdLine[] m_FinalEgoLaneParas;
            @Keep public LdPoint2f[] wheel;
            @Keep public float xscale;

            @Keep public int LaneChangeState;
            @Keep public float TempSign_lw2ll;
            @Keep public float TempSign_rw2rl;
            @Keep public int isLaneDepartureJudge;
            @Keep public int l_depstate;
            @Keep public int r_depstate;
            /**
             * Deprecated fields are still kept and reset in clear() like the others.
             */
            @Keep@Deprecated public int isStaggerJudge;
            @Keep@Deprecated public int isStaggerTimerflg;
            @Keep@Deprecated public int l_staggerstate;
            @Keep@Deprecated public int r_staggerstate;
            @Keep@Deprecated public float stagger_distance;
            @Keep public float distance_right;
            @Keep public float distance_left;
            @Keep public long lane_move_stat;
            @Keep public long det_stat;
            @Keep public int lane_departure_stat;
            @Keep@Deprecated public int wobble;
            @Keep@Deprecated public float left_speed;
            @Keep@Deprecated public  float right_speed;
            @Keep public long fp_distance_right;
            @Keep public long fp_distance_left;
            @Keep@Deprecated public long fp_left_speed;
            @Keep@Deprecated public long fp_right_speed;

            /**
             * Every slot is filled here, which clear() relies on: it calls clear() on each element
             * without a null check.
             */
            public LineInfo() {
                m_PrevEgoLaneParas = new LdLine[MAX_EGO_LANE_PARAS];
                m_FinalEgoLaneParas = new LdLine[MAX_EGO_LANE_PARAS];
                wheel = new LdPoint2f[MAX_LD_POINT_2F];

                for (int i = 0; i < MAX_EGO_LANE_PARAS; i++) {
                    m_PrevEgoLaneParas[i] = new LdLine();
                    m_FinalEgoLaneParas[i] = new LdLine();
                }

                for (int i = 0; i < MAX_LD_POINT_2F; i++) {
                    wheel[i] = new LdPoint2f();
                }
            }

            public void clear() {
                for (LdLine ld : m_PrevEgoLaneParas) {
                    ld.clear();
                }

                for (LdLine ld : m_FinalEgoLaneParas) {
                    ld.clear();
                }

                for (LdPoint2f ld : wheel) {
                    ld.clear();
                }

                xscale = 0.0f;
                LaneChangeState = 0;
                TempSign_lw2ll = 0.0f;
                TempSign_rw2rl = 0.0f;
                isLaneDepartureJudge = 0;
                l_depstate = 0;
                r_depstate = 0;
                isStaggerJudge = 0;
                isStaggerTimerflg = 0;
                l_staggerstate = 0;
                r_staggerstate = 0;
                stagger_distance = 0.0f;
                distance_right = 0.0f;
                distance_left = 0.0f;
                lane_move_stat = 0L;
                det_stat = 0L;
                lane_departure_stat = 0;
                wobble = 0;
                left_speed = 0.0f;
                right_speed = 0.0f;
                fp_distance_right = 0L;
                fp_distance_left = 0L;
                fp_left_speed = 0L;
                fp_right_speed = 0L;
            }

        }

        @Keep public class DetList {
            /**
             * Four lists of 100 points each, so every DetList allocates 400 LdPoint2f objects.
             */
            private static final int MAX_POINTS = 100;

            @Keep public int LLeftPointNum;
            @Keep public int LeftPointNum;
            @Keep public int RightPointNum;
            @Keep public int RRightPointNum;

            @Keep public LdPoint2f[] LLeftPointList;
            @Keep public LdPoint2f[] LeftPointList;
            @Keep public LdPoint2f[] RightPointList;
            @Keep public LdPoint2f[] RRightPointList;

            public DetList() {
                LLeftPointList = new LdPoint2f[MAX_POINTS];
                LeftPointList = new LdPoint2f[MAX_POINTS];
                RightPointList = new LdPoint2f[MAX_POINTS];
                RRightPointList = new LdPoint2f[MAX_POINTS];

                for (int i = 0; i < MAX_POINTS; i++) {
                    LLeftPointList[i] = new LdPoint2f();
                    LeftPointList[i] = new LdPoint2f();
                    RightPointList[i] = new LdPoint2f();
                    RRightPointList[i] = new LdPoint2f();
                }

            }

            /**
             * Counts and coordinates are zeroed together, so the lists hold no points from the
             * previous frame.
             */
            public void clear() {

                LLeftPointNum = 0;
                LeftPointNum = 0;
                RightPointNum = 0;
                RRightPointNum = 0;

                for (LdPoint2f ld : LLeftPointList) {
                    ld.clear();
                }

                for (LdPoint2f ld : LeftPointList) {
                    ld.clear();
                }

                for (LdPoint2f ld : RightPointList) {
                    ld.clear();
                }

                for (LdPoint2f ld : RRightPointList) {
                    ld.clear();
                }
            }
        }

        @Keep public LineInfo lineInfo;
        @Keep public DetList detList;

        public FC_DET_RESULT_LD() {
            lineInfo = new LineInfo();
            detList = new DetList();
        }

        public void clear() {
            lineInfo.clear();
            detList.clear();
        }
    }

    /**
     * Sizes for the object-detection arrays: 100 DetInfo entries, and 50 trackers of 100 traces
     * each, which is 5,000 Trace objects per FC_RESULT.
     */
    private static final int DET_MAX   = 100;
    private static final int TRACKER_MAX     = 50;
    private static final int TRACE_MAX       = 100;
    private static final int ROI_MAX         = 100;
    private static final int MODEL_NAME_MAX  = 64;

    @Keep public class FC_DET_RESULT {
        @Keep public class DetInfo {
            @Keep public int no;
            @Keep public float x;
            @Keep public float y;
            @Keep public int tid;
            @Keep public float move;
            @Keep public float d;
            @Keep public int mid;
            /**
             * Each name buffer holds MODEL_NAME_MAX (64) Java chars, and clear() sets every one to
             * 0.
             */
            @Keep public char[] drname;
            @Keep public char[] mcname;
            @Keep public int mcval;
            @Keep public int drx;
            @Keep public int dry;
            @Keep public int drw;
            @Keep public int drh;
            @Keep public float score;
            @Keep public int direction;
            @Keep public int usedet;

            public DetInfo() {
                drname = new char[MODEL_NAME_MAX];
                mcname = new char[MODEL_NAME_MAX];
            }

            public void clear() {
                no = 0;
                x = 0.0f;
                y = 0.0f;
                tid = 0;
                move = 0.0f;
                d = 0.0f;
                mid = 0;
                // Loops run to the array length, so they follow MODEL_NAME_MAX without naming it.
                for (int i = 0; i < drname.length; i++) {
                    drname[i] = 0;
                }
                for (int i = 0; i < mcname.length; i++) {
                    mcname[i] = 0;
                }
                mcval = 0;
                drx = 0;
                dry = 0;
                drw = 0;
                drh = 0;
                score = 0.0f;
                direction = 0;
                usedet = 0;
            }
        }

        @Keep public class Tracker {
            @Keep public class Trace {
                @Keep public int tid;
                @Keep public int x;
                @Keep public int y;
                @Keep public float gx;
                @Keep public float gy;
                @Keep public float area;

                public void clear() {
                    tid = 0;
                    x = 0;
                    y = 0;
                    gx = 0.0f;
                    gy = 0.0f;
                    area = 0.0f;
                }
            }

            /**
             * Reset to 0 by clear() together with every Trace in the array.
             */
            @Keep public int trace_num;
            @Keep public Trace[] trace;

            /**
             * All TRACE_MAX slots are filled so clear() can walk the array without null checks.
             */
            public Tracker() {
                trace = new Trace[TRACE_MAX];
                for (int i = 0; i < TRACE_MAX; i++) {
                    trace[i] = new Trace();
                }
            }

            public void clear() {
                trace_num = 0;
                for (Trace t : trace) {
                    t.clear();
                }
            }
        }

        /**
         * detnum is a char and track_num a short in Java; clear() sets both to 0.
         */
        @Keep public char detnum;
        @Keep public DetInfo[] detinfo;
        @Keep public short track_num;
        @Keep public Tracker[] tracker;
        @Keep public int  vanishingPointY;

        /**
         * Builds 100 DetInfo objects with two 64-char buffers each, plus 50 Trackers of 100 Traces
         * each.
         */
        public FC_DET_RESULT() {
            detinfo = new DetInfo[DET_MAX];
            for (int i = 0; i < DET_MAX; i++) {
                detinfo[i] = new DetInfo();
            }

            tracker = new Tracker[TRACKER_MAX];
            for (int i = 0; i < TRACKER_MAX; i++) {
                tracker[i] = new Tracker();
            }
        }

        public void clear() {
            detnum = 0;
            for (DetInfo i : detinfo) {
                i.clear();
            }

            track_num = 0;
            for (Tracker i : tracker) {
                i.clear();
            }

            vanishingPointY = 0;
        }
    }

    @Keep public FC_DET_RESULT obj;
    @Keep public FC_DET_RESULT_LD lane;

    /**
     * Allocates the whole tree at once, thousands of small objects in all, so one instance is
     * meant to be reused and cleared, as Detection does.
     */
    public FC_RESULT() {
        obj = new FC_DET_RESULT();
        lane = new FC_DET_RESULT_LD();
    }

    /**
     * Resets the object and lane parts; the two share no fields, so their order does not matter.
     */
    public void clear() {
        obj.clear();
        lane.clear();
    }
}
