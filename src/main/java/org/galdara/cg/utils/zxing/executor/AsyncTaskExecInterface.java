/*
 * Declares one generic hook that runs an AsyncTask with its typed arguments.
 */
package org.galdara.cg.utils.zxing.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
    <T> void execute(AsyncTask<T,?,?> task, T... args);
}
