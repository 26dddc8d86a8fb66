// Stand-in for the Baidu navigation SDK's BNaviEngineManager (only its listener type is used).
package com.baidu.navisdk;

public class BNaviEngineManager {
	public interface NaviEngineInitListener {
		void engineInitStart();

		void engineInitSuccess();

		void engineInitFail();
	}
}
