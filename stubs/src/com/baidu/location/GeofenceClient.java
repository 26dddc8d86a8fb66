// Stand-in for the Baidu location SDK's GeofenceClient (only created by the app, never used).
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {
	public GeofenceClient(Context context) {
	}
}
