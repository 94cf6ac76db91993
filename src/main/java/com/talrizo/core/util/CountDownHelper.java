/*
 * Counts down from total in step-sized amounts, one tick per period, reporting each tick through
 * the overridable onTick and an optional TickListener. start() schedules a task through TimerUtil;
 * pause() cancels it but keeps remaining, so a later start() resumes, while reset() cancels and
 * zeroes remaining.
 */
package com.talrizo.core.util;

import java.util.TimerTask;

public class CountDownHelper {

	long total;
	long remaining;
	long elapsed;
	long period = 1000;
	long step = 1000;
	TickListener listener;
	CancellableTask task;

	public CountDownHelper() {
	}

	public CountDownHelper(long total, long step, long period) {
		this.total = total;
		this.remaining = this.total;
		this.period = period;
		this.step = step;
	}

	private void notifyTick(CancellableTask task2) {
		onTick(this.elapsed, this.total, this.remaining);
		if(this.listener != null){
			this.listener.onTick(task2, this.total, this.remaining);
		}
	}

	public void onTick(long elapsed, long total, long remaining){}

	public void start() {
		this.scheduleTask();
	}

	public void scheduleTask() {
		// Cancels any earlier task so two never tick at once.
		if(this.task!=null){
			this.task.cancel();
		}
		this.task = new CancellableTask(){
			@Override
			public void run() {
				// Ticks report remaining before subtracting: total 3000, step 1000 reports 3000,
				// 2000, 1000, 0, then goes negative, clamps to 0 and stops.
				CountDownHelper.this.notifyTick(this);
				CountDownHelper downHelper = CountDownHelper.this;
				downHelper.remaining = downHelper.remaining - step;
				if (CountDownHelper.this.remaining < 0) {
					CountDownHelper.this.remaining = 0;
					this.cancel();
				}
			}
		};
		TimerUtil.schedule(this.task, 0, period);
	}

	public void pause() {
		if(this.task!=null){
			this.task.cancel();
		}
	}

	public void reset() {
		if(this.task!=null){
			this.task.cancel();
		}
		this.remaining = 0;
	}

	public void setListener(TickListener tickListener) {
		this.listener = tickListener;
	}

	public static interface TickListener {
		void onTick(TimerTask timerTask, long total, long remaining);
	}

	private static abstract class CancellableTask extends TimerTask {

		boolean cancelled = false;

		@Override
		public boolean cancel() {
			this.cancelled = true;
			return super.cancel();
		}

	}

	public long getRemaining() {
		return this.remaining;
	}
}
