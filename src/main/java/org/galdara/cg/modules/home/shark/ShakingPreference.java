/*
 * Settings screen for shaking: it shows the sound switch from the "isSoundOpen" value in the
 * "configs" preferences, flips it on each tap and writes the new value back at once, and opens the
 * history screen.
 */
package org.galdara.cg.modules.home.shark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import org.galdara.cg.R;
import org.galdara.cg.utils.SharedPreferencesUtils;

/**
 * 摇一摇的设置
 */
public class ShakingPreference extends Activity implements View.OnClickListener{
	private ImageView soundSwitch;
	private boolean isChecked;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shaking_pref_layout);
		soundSwitch = (ImageView)findViewById(R.id.sound_setting_experience);		
		// The stored value is cast to Boolean, so it must be a boolean for this screen to start.
		isChecked = (Boolean) SharedPreferencesUtils.getValueByName("configs","isSoundOpen",2);
		soundSwitch.setImageResource(isChecked ? R.drawable.setting_experience_on : R.drawable.setting_experience_off);
		soundSwitch.setOnClickListener(this);
	}
	
	public void back(View view) {
		finish();
	}
	
	/*
	 * 打开摇一摇的历史记录
	 */
	public void goShakeHistory(View view){
		startActivity(new Intent(this, ShakeHistoryActivity.class));
	}

	@Override
	public void onClick(View v) {
		// The flag and the icon change together so they stay in step, and the write below runs on
		// every tap.
		if(isChecked){
			isChecked = false;
			soundSwitch.setImageResource(R.drawable.setting_experience_off);
		}else{
			isChecked = true;
			soundSwitch.setImageResource(R.drawable.setting_experience_on);
		}
		SharedPreferencesUtils.WriteSharedPreferences("configs","isSoundOpen",isChecked);
	}

}
