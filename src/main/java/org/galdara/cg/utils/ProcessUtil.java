/*
 * Finds the name of the running process by matching its pid against the activity manager's list of
 * running app processes.
 */
package org.galdara.cg.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 进程信息工具类
 *
 */
public class ProcessUtil {
	/**
	 * 获取当前进程名称
	 * 
	 * @param cxt
	 * @return
	 */
	public static String getProcessName(Context cxt) {
		// 获取Activity管理器
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		// 从activity管理器中获取所有正在运行的进程
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		// 对进程集合遍历
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			// 判断进程ID是否为当前进程ID
			if (procInfo.pid == android.os.Process.myPid()) {
				return procInfo.processName;
			}
		}
		// Reached when no listed process has this pid; like a null list, this gives null, which
		// callers must handle.
		return null;
	}
}
