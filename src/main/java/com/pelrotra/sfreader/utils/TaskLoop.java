/*
 * Runs queued tasks one at a time, first in first out, on a background thread that the first
 * addTask starts; an idle worker waits on the lock until addTask notifies it.
 */
package com.pelrotra.sfreader.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

public class TaskLoop {

	public static abstract class TaskRunner {
		public abstract void run(Object task);
	}
	
	private Object mLock = new Object();
	private boolean mStop;
	private Thread mThread;
	private List<Object> mTaskList = new ArrayList<Object>();
	private TaskRunner mTaskRunner;
	
	public TaskLoop(TaskRunner runner) {
		mTaskRunner = runner;
	}
	
	public void addTask(Object task) {
		synchronized (mLock) {
			mTaskList.add(task);
			if (mThread == null) {
				mThread = new Thread(mWorkerRunnable);
				mThread.start();
			}
			
			mLock.notify();
		}
	}
	
	private Runnable mWorkerRunnable = new Runnable() {
		
		@Override
		public void run() {
			boolean needStop;
			synchronized (mLock) {
				needStop = mStop;
			}
			
			while (!needStop) {
				Object task = null;
				synchronized (mLock) {
					if (mTaskList.size() > 0) {
						task = mTaskList.remove(0);
					} else {
						needStop = mStop;
					}
				}
				
				if (task != null) {
					// The runner is called outside the lock, so addTask is not blocked while a
					// task runs.
					mTaskRunner.run(task);
				}
				
				synchronized (mLock) {
					needStop = mStop;
					// The queue size is checked before waiting, so the worker does not sleep when
					// a task was added while the runner was busy.
					if (!needStop && mTaskList.size() == 0) {
						try {
							mLock.wait();
						} catch (InterruptedException e) {
							ThrowableExtension.printStackTrace(e);
						}
					}
				}
			}
			
			mThread = null;
		}
	};
}
