/*
 * Binds AsyncTaskExecInterface to PlatformSupportManager by passing the interface class and a
 * DefaultAsyncTaskExecInterface instance to its constructor.
 */
package org.galdara.cg.utils.zxing.executor;

public final class AsyncTaskExecManager extends PlatformSupportManager<AsyncTaskExecInterface> {

    public AsyncTaskExecManager() {
        super(AsyncTaskExecInterface.class, new DefaultAsyncTaskExecInterface());
    }

}
