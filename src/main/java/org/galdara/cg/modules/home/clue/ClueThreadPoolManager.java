/*
 * Holds one process-wide single-thread executor, created when the class loads, so tasks submitted
 * through it run one at a time in submission order.
 */
package org.galdara.cg.modules.home.clue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClueThreadPoolManager {
	private static ExecutorService executor;
	static {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
	}

	public static ExecutorService getExecutorService() {
		return executor;
	}

}
