/*
 * Turns one FC_OUTPUT detection result into at most one ADAS event broadcast. checkEvent tests the
 * warning flags in a fixed priority (pedestrian collision, front collision, lane departure, start
 * delay) and returns after the first event it sends. It hands the event type and the caller's
 * timestamp to sendIntent, which builds the Intent from Constant keys and broadcasts it through
 * the application context obtained from Util.
 */
package com.renvetro.adas.sender;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.renvetro.adas.detection.FC_OUTPUT;
import com.renvetro.adas.util.Constant;
import com.renvetro.adas.util.DebugLogUtil;
import com.renvetro.adas.util.Logger;
import com.renvetro.adas.util.Util;

public class Sender {
	private static final String TAG = Sender.class.getSimpleName();

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private Sender() {
	}

	/**
	 * A flag counts only when it equals CHECK_EVENT_FC_OUTPUT_WARNING_FLAG (1); for example,
	 * ped_collision_stat 1 together with car_collision_stat 1 sends only the pedestrian event.
	 */
	public static void checkEvent(@NonNull FC_OUTPUT aFcOutput, long aFcTimeStamp) {

		DebugLogUtil.debugEnableFcOutputLogging(aFcOutput);

		if (aFcOutput.ped_collision_stat == Constant.CHECK_EVENT_FC_OUTPUT_WARNING_FLAG) {

			Logger.i(TAG + ':' + "ped_collision_stat is ON");
			sendIntent(Constant.EVENT_TYPE_PEDESTRIAN_COLLISION_WARNING, aFcTimeStamp);
			return;
		}
		if (aFcOutput.car_collision_stat == Constant.CHECK_EVENT_FC_OUTPUT_WARNING_FLAG) {

			Logger.i(TAG + ':' + " car_collision_stat is ON");
			sendIntent(Constant.EVENT_TYPE_FRONT_COLLISION_WARNING, aFcTimeStamp);
			return;
		}
		if (aFcOutput.lane_departure_stat == Constant.CHECK_EVENT_FC_OUTPUT_WARNING_FLAG) {

			// A negative distance marks the side crossed; with both sides negative, or neither, no
			// lane event is sent and control falls through to the start-delay check.
			if (aFcOutput.lane_left_distance < 0 && aFcOutput.lane_right_distance < 0) {
				// 左右両方が0未満の場合は警報を送らずログのみ出力する
				Logger.d(TAG + ':' + "lane_departure_stat is ON" + " and BOTH LANE");

			} else if (aFcOutput.lane_left_distance < 0) {

				Logger.i(TAG + ':' + "lane_departure_stat is ON" + " and LEFT LANE");
				sendIntent(Constant.EVENT_TYPE_LEFT_LANE_DEPARTURE_WARNING, aFcTimeStamp);
				return;

			} else if (aFcOutput.lane_right_distance < 0) {

				Logger.i(TAG + ':' + "lane_departure_stat is ON" + " and RIGHT LANE");
				sendIntent(Constant.EVENT_TYPE_RIGHT_LANE_DEPARTURE_WARNING, aFcTimeStamp);
				return;
			}
		}
		// 車線逸脱の警報を送らなかった場合は発進遅延を判定する
		if (aFcOutput.car_start_delay == Constant.CHECK_EVENT_FC_OUTPUT_WARNING_FLAG) {

			Logger.i(TAG + ':' + "car_start_delay is ON");
			sendIntent(Constant.EVENT_TYPE_START_DELAY, aFcTimeStamp);
		}
	}

	/**
	 * With no application context the event is only logged and dropped, never retried.
	 */
	private static void sendIntent(final int aEventType, final long aTimeStamp) {
		final Intent intent = new Intent();
		
		Context context = Util.getInstance().getApplicationContext();
		if (null == context) {
			Logger.e("in sendIntent(), context is Null. EventType:" + aEventType + " -- TimeStamp:" + aTimeStamp);
			return;
		}
		intent.setAction(Constant.INTENT_ACTION_EVENT_NOTIFY_ADAS);
		intent.putExtra(Constant.INTENT_EXTRA_INT_EVENT_TYPE, aEventType);
		intent.putExtra(Constant.INTENT_EXTRA_LONG_TIME_STAMP, aTimeStamp);

		Logger.d("Send Intent." + intent.toString());
		context.sendBroadcast(intent);
	}
}
