/*
 * Plain stand-in for the native ADAS engine (libAdas.so), which can't be had here.
 * It is not the real engine: it only lets the library's Java code run, answering the four
 * native methods from the frame and the parameters by the simple rules below.
 *
 * Frame: width W = 2 x CenterX; Y is W bytes a row from the top, U and V are W/2 bytes a row,
 * one row for every two Y rows (4:2:0 planar). A Y byte of 128 or more is "marked".
 * detect: lane marks on row BonnetY (left: CenterX-1 down to 0, right: CenterX up to W-1) and
 * the object ahead (first marked row going up column CenterX from BonnetY-1 to HorizonY), a
 * pedestrian when its U byte is 128 or more, else a car.
 * judge: lane distances, departure, car and pedestrian distance and collision, start delay.
 * finish: calibration from the last frame's lane marks.
 */
#include <jni.h>

#define FC_ERROR_PARAMETER 2
#define FC_ERROR_UNDEFINED 64
#define MARK 128

/* Parameters kept by initAdasLib. */
static int sCenterX, sHorizonY, sBonnetY, sVehicleWidth, sVehiclePointDistance;
static int sCarCollisionSpeed, sLaneDepartureSpeed, sPedCollisionSpeed;

/* Frame state: the last detected frame (-1 = not found) and the last judged frame. */
static int sLeftX = -1, sRightX = -1, sObjectY = -1, sIsPedestrian = 0;
static int sHasJudged = 0, sPrevHadCar = 0;
static jlong sLastMilliSec = 0;

static void forgetFrame(void) {
    sLeftX = -1;
    sRightX = -1;
    sObjectY = -1;
    sIsPedestrian = 0;
    sHasJudged = 0;
    sPrevHadCar = 0;
    sLastMilliSec = 0;
}

static jint getInt(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"));
}

static void setInt(JNIEnv *env, jobject obj, const char *name, jint value) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"), value);
}

JNIEXPORT jint JNICALL
Java_com_renvetro_adas_util_Util_initAdasLib(JNIEnv *env, jobject self, jobject param) {
    sCenterX = getInt(env, param, "CenterX");
    sHorizonY = getInt(env, param, "HorizonY");
    sBonnetY = getInt(env, param, "BonnetY");
    sVehicleWidth = getInt(env, param, "VehicleWidth");
    sVehiclePointDistance = getInt(env, param, "VehiclePointDistance");
    sCarCollisionSpeed = getInt(env, param, "CarCollisionSpeed");
    sLaneDepartureSpeed = getInt(env, param, "LaneDepartureSpeed");
    sPedCollisionSpeed = getInt(env, param, "PedCollisionSpeed");
    forgetFrame();
    /* No road between horizon and bonnet. */
    return (sHorizonY >= sBonnetY) ? FC_ERROR_PARAMETER : 0;
}

JNIEXPORT jint JNICALL
Java_com_renvetro_adas_util_Util_finishAdasLib(JNIEnv *env, jobject self, jobject calib) {
    if (sLeftX >= 0 && sRightX >= 0) {
        setInt(env, calib, "calibration", 1);
        setInt(env, calib, "vpx", (sLeftX + sRightX) / 2);
    } else {
        setInt(env, calib, "calibration", 0);
        setInt(env, calib, "vpx", sCenterX);
    }
    setInt(env, calib, "vpy", sHorizonY);
    forgetFrame();
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_renvetro_adas_detection_Detection_detectAdasLib(JNIEnv *env, jobject self, jobject y,
                                                         jobject u, jobject v, jobject result) {
    const unsigned char *planeY = (*env)->GetDirectBufferAddress(env, y);
    const unsigned char *planeU = (*env)->GetDirectBufferAddress(env, u);
    const long width = 2L * sCenterX;
    const long half = width / 2;
    long x, row;

    if (planeY == NULL || planeU == NULL || sCenterX <= 0 || sBonnetY < 0
            || (*env)->GetDirectBufferCapacity(env, y) < width * (sBonnetY + 1)
            || (*env)->GetDirectBufferCapacity(env, u) < half * (sBonnetY / 2 + 1)) {
        return FC_ERROR_UNDEFINED;
    }

    const unsigned char *bonnetRow = planeY + width * sBonnetY;
    sLeftX = -1;
    for (x = sCenterX - 1; x >= 0; x--) {
        if (bonnetRow[x] >= MARK) {
            sLeftX = (int) x;
            break;
        }
    }
    sRightX = -1;
    for (x = sCenterX; x < width; x++) {
        if (bonnetRow[x] >= MARK) {
            sRightX = (int) x;
            break;
        }
    }
    sObjectY = -1;
    sIsPedestrian = 0;
    for (row = sBonnetY - 1; row >= sHorizonY && row >= 0; row--) {
        if (planeY[width * row + sCenterX] >= MARK) {
            sObjectY = (int) row;
            sIsPedestrian = planeU[half * (row / 2) + sCenterX / 2] >= MARK;
            break;
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_renvetro_adas_detection_Detection_judgeAdasLib(JNIEnv *env, jobject self, jobject input,
                                                        jobject output) {
    const jint speed = getInt(env, input, "VehicleSpeed");
    const jlong milliSec = (*env)->GetLongField(env, input,
            (*env)->GetFieldID(env, (*env)->GetObjectClass(env, input), "CaptureMilliSec", "J"));

    if (sHasJudged && milliSec < sLastMilliSec) {
        return FC_ERROR_UNDEFINED;
    }

    const int left = (sLeftX < 0) ? sCenterX : sCenterX - sVehicleWidth / 2 - sLeftX;
    const int right = (sRightX < 0) ? sCenterX : sRightX - (sCenterX + sVehicleWidth / 2);
    const int hasCar = (sObjectY >= 0) && !sIsPedestrian;
    const int hasPedestrian = (sObjectY >= 0) && sIsPedestrian;
    const int carDistance = hasCar ? sBonnetY - sObjectY : -1;
    const int pedDistance = hasPedestrian ? sBonnetY - sObjectY : -1;

    setInt(env, output, "lane_left_distance", left);
    setInt(env, output, "lane_right_distance", right);
    setInt(env, output, "lane_departure_stat",
           speed >= sLaneDepartureSpeed && (left < 0 || right < 0));
    setInt(env, output, "car_distance", carDistance);
    setInt(env, output, "ped_distance", pedDistance);
    setInt(env, output, "car_collision_stat",
           hasCar && carDistance <= sVehiclePointDistance && speed >= sCarCollisionSpeed);
    setInt(env, output, "ped_collision_stat",
           hasPedestrian && pedDistance <= sVehiclePointDistance && speed >= sPedCollisionSpeed);
    setInt(env, output, "car_start_delay", speed == 0 && sPrevHadCar && !hasCar);

    sPrevHadCar = hasCar;
    sLastMilliSec = milliSec;
    sHasJudged = 1;
    return 0;
}
