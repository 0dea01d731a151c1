/*
 * Wraps each run in one FutureTask whose result is posted to a main-looper Handler; finish then
 * picks onCancelled or onPostExecute from the shared cancelled flag. Status goes from PENDING to
 * RUNNING in executeOnExecutor and to FINISHED on the main thread, and only PENDING may start, so
 * each instance runs once.
 */
package com.evlazo.note.ink.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's own AsyncTask: doInBackground runs on THREAD_POOL_EXECUTOR, onPreExecute on the
 * calling thread, and onPostExecute or (once cancel was called) onCancelled on the main thread.
 */
public abstract class MyAsyncTask<Params, Progress, Result> {

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "MyAsyncTask #" + mCount.getAndIncrement());
			t.setDaemon(true);
			return t;
		}
	};

	/**
	 * Four core threads, at most 128, and extra threads idle for one second are dropped. The queue
	 * holds 10 tasks, so new threads start only once 4 are busy and 10 wait; beyond 138 tasks in
	 * flight, execute throws RejectedExecutionException.
	 */
	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(4, 128, 1,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(10), sThreadFactory);

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final AtomicBoolean mCancelled = new AtomicBoolean();
	private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
	private volatile Status mStatus = Status.PENDING;
	private Params[] mParams;
	private final FutureTask<Result> mFuture;

	public MyAsyncTask() {
		mFuture = new FutureTask<Result>(new Callable<Result>() {
			public Result call() throws Exception {
				// Marks that the body started, so done() does not post a second result for a task
				// cancelled mid-run.
				mTaskInvoked.set(true);
				Result result = null;
				try {
					result = doInBackground(mParams);
				} catch (RuntimeException e) {
					// A failure in doInBackground counts as cancelled, so finish calls onCancelled
					// with a null result; the rethrown exception ends up in done() as an
					// ExecutionException and is dropped there.
					mCancelled.set(true);
					throw e;
				} finally {
					// In finally, so a result is posted whether doInBackground returns or throws.
					postResult(result);
				}
				return result;
			}
		}) {
			@Override
			protected void done() {
				try {
					get();
				} catch (InterruptedException e) {
				} catch (ExecutionException e) {
				} catch (CancellationException e) {
					// Cancelled before doInBackground started: still report through onCancelled.
					if (!mTaskInvoked.get()) {
						postResult(null);
					}
				}
			}
		};
	}

	private void postResult(final Result result) {
		mHandler.post(new Runnable() {
			public void run() {
				finish(result);
			}
		});
	}

	private void finish(Result result) {
		if (isCancelled()) {
			onCancelled(result);
		} else {
			onPostExecute(result);
		}
		mStatus = Status.FINISHED;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled(Result result) {
	}

	public final Status getStatus() {
		return mStatus;
	}

	public final boolean isCancelled() {
		return mCancelled.get();
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		// The flag is set before the future is cancelled, so a doInBackground that still completes
		// is reported through onCancelled.
		mCancelled.set(true);
		return mFuture.cancel(mayInterruptIfRunning);
	}

	public final MyAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec,
			Params... params) {
		if (mStatus != Status.PENDING) {
			throw new IllegalStateException("Cannot execute task: the task is "
					+ (mStatus == Status.RUNNING ? "already running." : "finished."));
		}
		mStatus = Status.RUNNING;
		// onPreExecute runs on the calling thread before mParams is set and the future is handed
		// to the executor.
		onPreExecute();
		mParams = params;
		exec.execute(mFuture);
		return this;
	}
}
