/*
 * Holds the values shared across the ADAS code: result codes, the broadcast action and extra keys
 * that Sender uses, the event type numbers carried in that broadcast, debug-mode keys, and
 * per-stage error code tables. convertFc2ErrorCode is the only logic here: it takes a bit-flag
 * result from the FC side plus a stage selector from the CONVERT_ADAS_* group and returns one
 * ADAS_ERROR_* value, testing the flags in a fixed priority. Callers must pass one of the four
 * CONVERT_ADAS_* values for the result to be non-zero.
 */
package com.renvetro.adas.util;

/** adas系で使用する定数定義のためのクラス. */
public final class Constant {

    // 呼び出し対象のAPI（ソースソース）
    public static final String TARGET_API_SO_NAME = "Adas";

    // Adas定義共通（ADASの結果、１プロセスの結果）
    public static final int ADAS_SUCCESS = 0; // 成功コード

    /**
     * ADAS_SUCCESS and FC_SUCCESS are both 0, and convertFc2ErrorCode also returns 0 when nothing
     * matches, so a zero result reads the same as success.
     */
    public static final int ADAS_FAILURE = -1; // 失敗時コード

    // Intent 作成はAdasから行います
    public static final String INTENT_ACTION_EVENT_NOTIFY_ADAS = "com.renvetro.eventsending.EVENT_NOTIFY_ADAS";
    /**
     * Sender stores the event type as an int and the timestamp as a long under these keys, so a
     * receiver has to read them with the int and long getters; an Android Bundle lookup with the
     * wrong type yields the default value instead.
     */
    public static final String INTENT_EXTRA_INT_EVENT_TYPE = "eventType";
    public static final String INTENT_EXTRA_LONG_TIME_STAMP = "timeStamp";

    // checkEvent の引数 FC_Output の内容：1の場合発動
    public static final int CHECK_EVENT_FC_OUTPUT_WARNING_FLAG = 1;

    // Intent extra data event type
    public static final int EVENT_TYPE_FRONT_COLLISION_WARNING = 4;
    /**
     * Receivers compare these raw integers, so changing a value changes what every listener of the
     * broadcast sees; Sender sends exactly one of them per event.
     */
    public static final int EVENT_TYPE_RIGHT_LANE_DEPARTURE_WARNING = 5;
    public static final int EVENT_TYPE_LEFT_LANE_DEPARTURE_WARNING = 6;
    public static final int EVENT_TYPE_START_DELAY = 7;
    public static final int EVENT_TYPE_PEDESTRIAN_COLLISION_WARNING = 28;

    // デバッグ用ブロードキャスト
    public static final String DEBUG_BROADCAST_START_ACTION_NAME = "com.renvetro.adas.DEBUGMODE_INIT";
    /**
     * The action strings are matched as exact text, so editing one silently stops delivery to any
     * filter that uses the old text.
     */
    public static final String DEBUG_BROADCAST_FINISH_ACTION_NAME = "com.renvetro.adas.DEBUGMODE_FINISH";

    /**
     * The string values, not the constant names, are what get compared as keys, so they must be
     * kept exactly as written, including their spelling.
     */
    public static final String DEBUG_INIT_FC_PARAMETER_KEY_PITCH_ANGLE = "PitchAngle";
    public static final String DEBUG_INIT_FC_PARAMETER_KEY_YAW_ANGLE = "YawhAngle";
    public static final String DEBUG_INIT_FC_PARAMETER_KEY_HORIZON_Y = "HorizonY";
    public static final String DEBUG_INIT_FC_PARAMETER_KEY_BONNET_Y = "BonnetY";
    public static final String DEBUG_INIT_FC_PARAMETER_KEY_CENTER_X = "CenterX";
    public static final String DEBUG_INIT_FC_PARAMETER_KEY_INSTALLATION_HEIGHT = "InstallationHeight";
    public static final String DEBUG_INIT_FC_PARAMETER_KEY_CENTER_DIFF = "CenterDiff";
    public static final String DEBUG_INIT_FC_PARAMETER_KEY_VEHICLE_WIDTH = "VehicleWidth";
    public static final String DEBUG_INIT_FC_PARAMETER_KEY_VEHICLE_POINT_DISTANCE = "VehiclePointDistance";
    public static final String DEBUG_INIT_FC_PARAMETER_KEY_SELECT_IP = "SelectIP";
    public static final String DEBUG_INIT_FC_PARAMETER_KEY_CAR_COLLISION_SPEED = "CarCollisionSpeed";
    public static final String DEBUG_INIT_FC_PARAMETER_KEY_CAR_COLLISION_TIME = "CarCollisionTime";
    public static final String DEBUG_INIT_FC_PARAMETER_KEY_LANE_DEPARTURE_SPEED = "LaneDepartureSpeed";
    public static final String DEBUG_INIT_FC_PARAMETER_KEY_LANE_DEPARTURE_RANGE = "LaneDepartureRange";
    public static final String DEBUG_INIT_FC_PARAMETER_KEY_LANE_DEPARTURE_TIME = "LaneDepartureTime";
    public static final String DEBUG_INIT_FC_PARAMETER_KEY_DEPARTURE_DELAY = "DepartureDelay";
    public static final String DEBUG_INIT_FC_PARAMETER_KEY_DEPARTURE_RANGE = "DepartureRange";
    public static final String DEBUG_INIT_FC_PARAMETER_KEY_PED_COLLISION_SPEED = "PedCollisionSpeed";
    public static final String DEBUG_INIT_FC_PARAMETER_KEY_PED_COLLISION_WIDTH = "PedCollisionWidth";
    public static final String DEBUG_INIT_FC_PARAMETER_KEY_PED_COLLISION_HIGH_SPEED = "PedCollisionHighSpeed";
    public static final String DEBUG_INIT_FC_PARAMETER_KEY_PED_COLLISION_LOW_SPEED = "PedCollisionLowSpeed";

    // Loader load Security exe.
    public static final int ADAS_ERROR_LIB_LOAD_SECURITY_EXCEPTION = 0x00010001;
    // Loader load UnsatisfiedLink exe.
    public static final int ADAS_ERROR_LIB_LOAD_UNSATISFIED_LINK_ERROR = 0x00010002;

    // 初期化関連のエラーコード（ADAS側で生成）
    public static final int ADAS_ERROR_INIT_ARGUMENT_NULL = 0x00010003;
    /**
     * Each stage keeps its codes in its own block: init codes start 0x0001, detect 0x0010, judge
     * 0x0020, finish 0x0100 and debug mode 0x1000, and every UNDEFINED code ends in 0xFF; new
     * codes should stay inside their stage's block to keep the values distinct.
     */
    public static final int ADAS_ERROR_INIT_FC_PARAMETER_INVALID = 0x00010005;
    public static final int ADAS_ERROR_INIT_MEMORY_ALLOC_FAILURE = 0x00010006;
    public static final int ADAS_ERROR_INIT_ADAS_LIB_FAILURE = 0x00010007;
    public static final int ADAS_ERROR_INIT_ALREADY_COMPLETE = 0x00010008;

    // 初期化実行中等のエラーコード（ADAS側で生成）
    public static final int ADAS_ERROR_INIT_NOW_DETECTION = 0x00010010;
    /**
     * These init codes are not produced by convertFc2ErrorCode, which only returns INIT_UNDEFINED,
     * INIT_MEMORY_ALLOC_FAILURE, INIT_ADAS_LIB_FAILURE and INIT_FC_PARAMETER_INVALID for the init
     * stage.
     */
    public static final int ADAS_ERROR_INIT_NOW_FINISH = 0x00010011;

    // 初期化関連の未定義エラーコード
    public static final int ADAS_ERROR_INIT_UNDEFINED = 0x000100FF;

    // 検知関連のエラーコード（ADAS側で生成）
    public static final int ADAS_ERROR_DETECT_PARAMETER_INVALID = 0x00100001;
    /**
     * Of the detect codes, convertFc2ErrorCode only yields DETECT_MEMORY_ALLOC_FAILURE,
     * DETECT_TOO_MUCH_DETECT, DETECT_TIMEOUT and DETECT_UNDEFINED; the rest are never returned by
     * it.
     */
    public static final int ADAS_ERROR_DETECT_NOT_FINISH_INIT = 0x00100002;
    public static final int ADAS_ERROR_DETECT_TIMEOUT = 0x00100003;
    public static final int ADAS_ERROR_DETECT_TOO_MUCH_DETECT = 0x00100004;
    public static final int ADAS_ERROR_DETECT_ALREADY_RUNNING_DETECTION = 0x00100005;
    public static final int ADAS_ERROR_DETECT_MEMORY_ALLOC_FAILURE = 0x00100006;

    // 検知実行中等のエラーコード（ADAS側で生成）
    public static final int ADAS_ERROR_DETECT_NOW_FINISH = 0x00100010;

    // 検知関連の未定義エラーコード
    public static final int ADAS_ERROR_DETECT_UNDEFINED = 0x001000FF;

    // 判定関連のエラーコード（ADAS側で生成）
    public static final int ADAS_ERROR_JUDGE_MEMORY_ALLOC_FAILURE = 0x00200001;
    // 判定関連の未定義エラーコード
    public static final int ADAS_ERROR_JUDGE_UNDEFINED = 0x002000FF;

    // 終了関連のエラーコード
    public static final int ADAS_ERROR_FINISH_ADAS_LIB = 0x01000001;

    // 終了実行中等のエラーコード（ADAS側で生成）
    public static final int ADAS_ERROR_FINISH_ALREADY_RUNNING_FINISH = 0x01000010;

    // 終了関連の未定義エラーコード
    public static final int ADAS_ERROR_FINISH_UNDEFINED = 0x010000FF;

    // デバッグモード開始関連のエラーコード（ADAS側で生成）
    public static final int ADAS_ERROR_DEBUGMODE_START_ALREADY_DEBUGMODE = 0x10000000;
    /**
     * No debug-mode code is produced by convertFc2ErrorCode, since no CONVERT_ADAS_* selector maps
     * to this group.
     */
    public static final int ADAS_ERROR_DEBUGMODE_START_NOT_FINISH_INIT = 0x10000001;
    public static final int ADAS_ERROR_DEBUGMODE_START_INTENT_PARAMETER_INVALID = 0x10000002;
    public static final int ADAS_ERROR_DEBUGMODE_START_CANNOT_FINISH_LIB = 0x10000003;
    public static final int ADAS_ERROR_DEBUGMODE_START_CANNOT_INIT_LIB = 0x10000004;

    // デバッグモード終了関連のエラーコード（ADAS側で生成）
    public static final int ADAS_ERROR_DEBUGMODE_FINISH_NOT_FINISH_INIT = 0x10001000;
    public static final int ADAS_ERROR_DEBUGMODE_FINISH_YET_DEBUGMODE = 0x10001001;
    public static final int ADAS_ERROR_DEBUGMODE_FINISH_CANNOT_FINISH_LIB = 0x10001002;
    public static final int ADAS_ERROR_DEBUGMODE_FINISH_CANNOT_INIT_LIB = 0x10001003;

    // その他デバッグモードのエラーコード（ADAS側で生成）
    public static final int ADAS_ERROR_DEBUGMODE_SEQUENCE_ALREADY_RUNNING = 0x10002001;

    // デバッグモード処理中等のエラーコード（ADAS側で生成）
    public static final int ADAS_ERROR_DEBUGMODE_NOW_FINISH = 0x10002010;

    // これ以降は fcp系のエラーコード
    public static final int FC_SUCCESS = 0;
    /**
     * The FC codes are single bits (1, 2, 4, 8, 16, 32, 64), so one result can carry several at
     * once; convertFc2ErrorCode tests each with a bitwise AND rather than by equality.
     */
    public static final int FC_ERROR_MEMORY_ALLOC = 1;
    public static final int FC_ERROR_PARAMETER = 2;
    public static final int FC_ERROR_INITIALIZE = 4;
    /**
     * Bit 8 is never tested by convertFc2ErrorCode, so a result of exactly 8 converts to 0.
     */
    @Deprecated
    public static final int FC_NO_DETECTION_BUT_RESERVED = 8;
    public static final int FC_ERROR_TOO_MUCH_DETECT = 16;
    public static final int FC_ERROR_TIMEOUT = 32;
    public static final int FC_ERROR_UNDEFINED = 64;

    // FCPのエラー→ADASへのエラーコード変換時に使用する
    public static final int CONVERT_ADAS_INIT = 1;
    /**
     * Selectors for the switch cases in convertFc2ErrorCode; any other value matches no case and
     * leaves the result at 0.
     */
    public static final int CONVERT_ADAS_DETECT = 2;
    public static final int CONVERT_ADAS_JUDGE = 3;
    public static final int CONVERT_ADAS_FINISH = 4;

    // 製品側からのキャリブレーション設定時の各キャリブレーションの成否
    public static final int ADAS_CALIBRATION_NOT_SUCCESS = 0;
    /**
     * Calibration outcome values: 1 for success, 0 for no success.
     */
    public static final int ADAS_CALIBRATION_SUCCESS = 1;

    // SelectIP の SDLog機能ONビット
    static final int BIT_SELECTIP_SDLOG_ON = 0x0000_4000;

    /**
     * The class only has static members, so an instance carries no state; the constructor is
     * package-visible and marked deprecated rather than private.
     */
    @Deprecated
    Constant() {
    }

    /**
     * FC系からの返り値変換.
     *
     * @param aFcErrorCode FC側のエラーコード
     * @param aMethodType  エラーコードを返したメソッドの種別（定数定義の CONVERT_ADAS_* を使用する）
     * @return 変換後のエラーコード(ADAS_ERROR_*)
     */
    public static int convertFc2ErrorCode(int aFcErrorCode, int aMethodType) {

        // Stays 0 when none of the tested bits is set, when the only set bit is 8, or when
        // aMethodType is not a CONVERT_ADAS_* value.
        int convertCode = 0;

        // FC側のエラーからADAS側で定義しているエラーに変換する
        // 複数のフラグが立っている場合は以下の判定順で最初に一致したものを採用する
        if ((aFcErrorCode & Constant.FC_ERROR_UNDEFINED) == Constant.FC_ERROR_UNDEFINED) {
            // UNDEFINED is tested first and wins over every other bit; for example, 0x41 (64 plus
            // 1) with CONVERT_ADAS_INIT gives ADAS_ERROR_INIT_UNDEFINED and the memory bit is
            // ignored. A negative input such as -1 has bit 64 set and also lands here. Only this
            // branch logs for every stage.
            switch (aMethodType) {
                case Constant.CONVERT_ADAS_INIT:
                    convertCode = Constant.ADAS_ERROR_INIT_UNDEFINED;
                    Logger.e("FC_ERROR_UNDEFINED - ADAS_ERROR_INIT_UNDEFINED-Hex:" + Integer.toHexString(convertCode));
                    break;
                case Constant.CONVERT_ADAS_DETECT:
                    convertCode = Constant.ADAS_ERROR_DETECT_UNDEFINED;
                    Logger.e("FC_ERROR_UNDEFINED - ADAS_ERROR_DETECT_UNDEFINED-Hex:" + Integer.toHexString(convertCode));
                    break;
                case Constant.CONVERT_ADAS_JUDGE:
                    convertCode = Constant.ADAS_ERROR_JUDGE_UNDEFINED;
                    Logger.e("FC_ERROR_UNDEFINED - ADAS_ERROR_JUDGE_UNDEFINED-Hex:" + Integer.toHexString(convertCode));
                    break;
                case Constant.CONVERT_ADAS_FINISH:
                    convertCode = Constant.ADAS_ERROR_FINISH_UNDEFINED;
                    Logger.e("FC_ERROR_UNDEFINED - ADAS_ERROR_FINISH_UNDEFINED-Hex:" + Integer.toHexString(convertCode));
                    break;
            }
        } else if ((aFcErrorCode & Constant.FC_ERROR_MEMORY_ALLOC) == Constant.FC_ERROR_MEMORY_ALLOC) {
            // Reached only when bit 64 is clear and bit 1 is set; each stage that has its own
            // memory-allocation code gets that code.
            switch (aMethodType) {
                case Constant.CONVERT_ADAS_INIT:
                    convertCode = Constant.ADAS_ERROR_INIT_MEMORY_ALLOC_FAILURE;
                    break;
                case Constant.CONVERT_ADAS_DETECT:
                    convertCode = Constant.ADAS_ERROR_DETECT_MEMORY_ALLOC_FAILURE;
                    break;
                case Constant.CONVERT_ADAS_JUDGE:
                    convertCode = Constant.ADAS_ERROR_JUDGE_MEMORY_ALLOC_FAILURE;
                    break;
                case Constant.CONVERT_ADAS_FINISH:
                    // The finish stage has no memory-allocation code of its own, so this case logs
                    // and returns ADAS_ERROR_FINISH_UNDEFINED.
                    Logger.e("ADAS_FINISH_ERROR_WITH_MEMORY_ALLOC_ERROR???");
                    convertCode = Constant.ADAS_ERROR_FINISH_UNDEFINED;
                    break;
            }
        } else if ((aFcErrorCode & Constant.FC_ERROR_INITIALIZE) == Constant.FC_ERROR_INITIALIZE) {
            // Only the init stage has a code of its own for this bit; the detect, judge and finish
            // cases log and return ADAS_ERROR_FINISH_UNDEFINED.
            switch (aMethodType) {
                case Constant.CONVERT_ADAS_INIT:
                    convertCode = Constant.ADAS_ERROR_INIT_ADAS_LIB_FAILURE;
                    break;
                case Constant.CONVERT_ADAS_DETECT:
                    Logger.e("ADAS_DETECT_ERROR_WITH_ERROR_INITIALIZE???");
                    convertCode = Constant.ADAS_ERROR_FINISH_UNDEFINED;
                    break;
                case Constant.CONVERT_ADAS_JUDGE:
                    Logger.e("ADAS_JUDGE_ERROR_WITH_ERROR_INITIALIZE???");
                    convertCode = Constant.ADAS_ERROR_FINISH_UNDEFINED;
                    break;
                case Constant.CONVERT_ADAS_FINISH:
                    Logger.e("ADAS_FINISH_ERROR_WITH_ERROR_INITIALIZE???");
                    convertCode = Constant.ADAS_ERROR_FINISH_UNDEFINED;
                    break;
            }
        } else if ((aFcErrorCode & Constant.FC_ERROR_PARAMETER) == Constant.FC_ERROR_PARAMETER) {
            // Example: 0x22 (2 plus 32) with CONVERT_ADAS_DETECT skips bits 64, 1 and 4, stops at
            // this parameter bit, and returns ADAS_ERROR_FINISH_UNDEFINED, so the timeout bit is
            // never reached.
            switch (aMethodType) {
                case Constant.CONVERT_ADAS_INIT:
                    convertCode = Constant.ADAS_ERROR_INIT_FC_PARAMETER_INVALID;
                    break;
                case Constant.CONVERT_ADAS_DETECT:
                    Logger.e("ADAS_DETECT_ERROR_WITH_ERROR_PARAMETER???");
                    convertCode = Constant.ADAS_ERROR_FINISH_UNDEFINED;
                    break;
                case Constant.CONVERT_ADAS_JUDGE:
                    Logger.e("ADAS_JUDGE_ERROR_WITH_ERROR_PARAMETER???");
                    convertCode = Constant.ADAS_ERROR_FINISH_UNDEFINED;
                    break;
                case Constant.CONVERT_ADAS_FINISH:
                    Logger.e("ADAS_FINISH_ERROR_WITH_ERROR_PARAMETER???");
                    convertCode = Constant.ADAS_ERROR_FINISH_UNDEFINED;
                    break;
            }
        } else if ((aFcErrorCode & Constant.FC_ERROR_TOO_MUCH_DETECT) == Constant.FC_ERROR_TOO_MUCH_DETECT) {
            // Only the detect stage maps this bit to a code of its own; for example, 0x30 (16 plus
            // 32) with CONVERT_ADAS_DETECT returns ADAS_ERROR_DETECT_TOO_MUCH_DETECT because this
            // test comes before the timeout test.
            switch (aMethodType) {
                case Constant.CONVERT_ADAS_INIT:
                    Logger.e("ADAS_INIT_ERROR_WITH_ERROR_TOO_MUCH_DETECT???");
                    convertCode = Constant.ADAS_ERROR_FINISH_UNDEFINED;
                    break;
                case Constant.CONVERT_ADAS_DETECT:
                    convertCode = Constant.ADAS_ERROR_DETECT_TOO_MUCH_DETECT;
                    break;
                case Constant.CONVERT_ADAS_JUDGE:
                    Logger.e("ADAS_JUDGE_ERROR_WITH_ERROR_TOO_MUCH_DETECT???");
                    convertCode = Constant.ADAS_ERROR_FINISH_UNDEFINED;
                    break;
                case Constant.CONVERT_ADAS_FINISH:
                    Logger.e("ADAS_FINISH_ERROR_WITH_ERROR_TOO_MUCH_DETECT???");
                    convertCode = Constant.ADAS_ERROR_FINISH_UNDEFINED;
                    break;
            }
        } else if ((aFcErrorCode & Constant.FC_ERROR_TIMEOUT) == Constant.FC_ERROR_TIMEOUT) {
            // Lowest priority, so it only decides the result when bits 64, 1, 4, 2 and 16 are all
            // clear; for example, 32 alone with CONVERT_ADAS_DETECT gives
            // ADAS_ERROR_DETECT_TIMEOUT.
            switch (aMethodType) {
                case Constant.CONVERT_ADAS_INIT:
                    Logger.e("ADAS_INIT_ERROR_WITH_ERROR_DETECT_TIMEOUT???");
                    convertCode = Constant.ADAS_ERROR_FINISH_UNDEFINED;
                    break;
                case Constant.CONVERT_ADAS_DETECT:
                    convertCode = Constant.ADAS_ERROR_DETECT_TIMEOUT;
                    break;
                case Constant.CONVERT_ADAS_JUDGE:
                    Logger.e("ADAS_JUDGE_ERROR_WITH_ERROR_DETECT_TIMEOUT???");
                    convertCode = Constant.ADAS_ERROR_FINISH_UNDEFINED;
                    break;
                // After this last branch, any input that reached no case falls through and returns
                // the initial 0.
                case Constant.CONVERT_ADAS_FINISH:
                    Logger.e("ADAS_FINISH_ERROR_WITH_ERROR_DETECT_TIMEOUT???");
                    convertCode = Constant.ADAS_ERROR_FINISH_UNDEFINED;
                    break;
            }
        }
        // 上記以外のエラーコードは0を返す

        return convertCode;
    }
}
