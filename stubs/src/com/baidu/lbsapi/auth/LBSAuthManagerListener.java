// Stand-in for the Baidu LBS key check's LBSAuthManagerListener.
package com.baidu.lbsapi.auth;

/** Told the result of the key check; status 0 means the key is valid. */
public interface LBSAuthManagerListener {
	void onAuthResult(int status, String msg);
}
