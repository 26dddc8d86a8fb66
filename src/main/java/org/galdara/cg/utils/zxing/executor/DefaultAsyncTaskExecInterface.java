package org.galdara.cg.utils.zxing.executor;

import android.os.AsyncTask;

/**
 * Runs tasks on the AsyncTask thread pool, so they run side by side.
 */
public final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

	@Override
	public <T> void execute(AsyncTask<T, ?, ?> task, T... args) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
	}
}
