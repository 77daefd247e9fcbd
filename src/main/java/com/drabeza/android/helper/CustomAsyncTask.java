/*
 * Runs doInBackground through a FutureTask on a pool thread and sends progress and the result back
 * to the main thread through one shared Handler. Each task runs once: executeOnExecutor moves it
 * from PENDING to RUNNING, and finish, on the main thread, marks it FINISHED. cancel sets a flag
 * that finish reads to call onCancelled instead of onPostExecute.
 */
package com.drabeza.android.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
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
 * The AsyncTask pattern with its own thread pool, so several downloads run side by side on
 * every platform version. doInBackground runs on a pool thread; onPreExecute, onProgressUpdate,
 * onPostExecute and onCancelled run on the main thread.
 */
public abstract class CustomAsyncTask<Params, Progress, Result> {

	private static final int CORE_POOL_SIZE = 5;
	private static final int MAXIMUM_POOL_SIZE = 128;
	private static final int KEEP_ALIVE = 1;

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "CustomAsyncTask #" + mCount.getAndIncrement());
		}
	};

	/**
	 * The pool keeps 5 threads, then queues up to 10 tasks, and grows toward 128 threads only once
	 * the queue is full. With 5 busy threads and 10 queued tasks, the 16th task starts a sixth
	 * thread. Threads above 5 end after 1 idle second, and a task offered when 128 threads are
	 * busy and the queue is full makes execute throw RejectedExecutionException.
	 */
	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(10);

	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
			KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

	private static final int MESSAGE_POST_RESULT = 0x1;
	private static final int MESSAGE_POST_PROGRESS = 0x2;

	/**
	 * Bound to the main looper, so every callback it dispatches runs on the main thread, whatever
	 * thread posted the message.
	 */
	private static final InternalHandler sHandler = new InternalHandler();

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private final FutureTask<Result> mFuture;
	private volatile Status mStatus = Status.PENDING;
	private final AtomicBoolean mCancelled = new AtomicBoolean();
	private final AtomicBoolean mTaskInvoked = new AtomicBoolean();

	public CustomAsyncTask() {
		mFuture = new FutureTask<Result>(new Callable<Result>() {
			public Result call() throws Exception {
				// Set before doInBackground so that done() does not post a second result;
				// postResult both posts the result and returns it as the future's value.
				mTaskInvoked.set(true);
				return postResult(doInBackground(mParams));
			}
		}) {
			@Override
			protected void done() {
				try {
					postResultIfNotInvoked(get());
				} catch (InterruptedException e) {
				} catch (ExecutionException e) {
					throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
				} catch (CancellationException e) {
					postResultIfNotInvoked(null);
				}
			}
		};
	}

	private Params[] mParams;

	private void postResultIfNotInvoked(Result result) {
		if (!mTaskInvoked.get()) {
			postResult(result);
		}
	}

	private Result postResult(Result result) {
		sHandler.obtainMessage(MESSAGE_POST_RESULT, new TaskResult<Result>(this, result)).sendToTarget();
		return result;
	}

	public final Status getStatus() {
		return mStatus;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled(Result result) {
		onCancelled();
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return mCancelled.get();
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		mCancelled.set(true);
		return mFuture.cancel(mayInterruptIfRunning);
	}

	public final CustomAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
		if (mStatus != Status.PENDING) {
			throw new IllegalStateException("Cannot execute task: the task is already " + mStatus);
		}
		// Status changes before onPreExecute, so a second call throws even if onPreExecute fails;
		// mParams is stored before execute so call reads them.
		mStatus = Status.RUNNING;
		onPreExecute();
		mParams = params;
		exec.execute(mFuture);
		return this;
	}

	protected final void publishProgress(Progress... values) {
		if (!isCancelled()) {
			sHandler.obtainMessage(MESSAGE_POST_PROGRESS, new TaskResult<Progress>(this, values)).sendToTarget();
		}
	}

	private void finish(Result result) {
		if (isCancelled()) {
			onCancelled(result);
		} else {
			onPostExecute(result);
		}
		mStatus = Status.FINISHED;
	}

	private static class InternalHandler extends Handler {
		InternalHandler() {
			super(Looper.getMainLooper());
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void handleMessage(Message msg) {
			TaskResult result = (TaskResult) msg.obj;
			switch (msg.what) {
			case MESSAGE_POST_RESULT:
				// Results travel as a one-element array, so mData[0] is the result.
				result.mTask.finish(result.mData[0]);
				break;
			case MESSAGE_POST_PROGRESS:
				result.mTask.onProgressUpdate(result.mData);
				break;
			}
		}
	}

	private static class TaskResult<Data> {
		final CustomAsyncTask mTask;
		final Data[] mData;

		TaskResult(CustomAsyncTask task, Data... data) {
			mTask = task;
			mData = data;
		}
	}
}
