/*
 * Bare activity that only calls the superclass onCreate; it sets no layout and never reads its
 * intent field.
 */
package org.galdara.cg.modules.home.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ImageViewActivity extends Activity{
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
