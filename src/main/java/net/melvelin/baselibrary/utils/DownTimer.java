/*
 * Countdown driven by a main-looper Handler. start copies totalTime into remainTime and schedules
 * tick; each run subtracts intervalTime and reports the remainder until it reaches zero or below.
 * pause and cancel both just remove the pending tick, and resume reschedules it without resetting
 * remainTime.
 */
package net.melvelin.baselibrary.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 倒计时：每隔 intervalTime 毫秒回调剩余时间，到 0 时回调 onFinish（主线程）
 */
public class DownTimer {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private long totalTime;
	private long intervalTime = 1000;
	private long remainTime;
	private TimeListener listener;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			remainTime -= intervalTime;
			// Example: total 3000 and interval 1000 give onInterval(2000), onInterval(1000), then
			// onFinish. Total 2500 gives 1500, then 500, then finishes at -500.
			if (remainTime <= 0) {
				if (listener != null) listener.onFinish();
				return;
			}
			if (listener != null) listener.onInterval(remainTime);
			handler.postDelayed(this, intervalTime);
		}
	};

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public void setIntervalTime(long intervalTime) {
		this.intervalTime = intervalTime;
	}

	public void setTimerLiener(TimeListener listener) {
		this.listener = listener;
	}

	public void start() {
		remainTime = totalTime;
		resume();
	}

	public void pause() {
		handler.removeCallbacks(tick);
	}

	public void resume() {
		// Removing first keeps at most one tick queued, so repeated resume calls do not speed up
		// the countdown.
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, intervalTime);
	}

	public void cancel() {
		handler.removeCallbacks(tick);
	}

	public interface TimeListener {
		void onInterval(long remainTime);

		void onFinish();
	}
}
