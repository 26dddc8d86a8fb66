/*
 * Lets the user pick a birthday on three wheels and sends it to the server for the logged-in user.
 * The int fields year, month (0-based, as in Calendar) and day start from defaults or from
 * App.logonUser.birthday. The wheel listeners keep them in step with the wheels and the text
 * labels. send builds the date from these fields and starts UpdateRegisterPeopleThread. Its
 * handler recomputes the date on HTTP status 200, saves App.logonUser through UserDao and closes
 * the screen. updateDays rebuilds the day wheel whenever any wheel moves, so the day count follows
 * the month.
 */
package org.galdara.cg.modules.setting;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.http.thread.UpdateRegisterPeopleThread;
import org.galdara.cg.ui.base.BackFragmentActivity;
import org.galdara.cg.utils.NetStatusUtil;
import org.galdara.cg.view.wheel.widget.OnWheelChangedListener;
import org.galdara.cg.view.wheel.widget.WheelView;
import org.galdara.cg.view.wheel.widget.adapters.ArrayWheelAdapter;
import org.galdara.cg.view.wheel.widget.adapters.NumericWheelAdapter;
import org.galdara.cg.xutils.exception.DbException;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

/**
 * 设置生日
 */
public class SettingBirthday extends BackFragmentActivity {
	private final String TAG = "SettingBirthday";

	// 两位数字格式化
	private DecimalFormat df = new DecimalFormat();

	// 不足两位时补0
	String style = "00";

	/**
	 * Created in onCreate; only the success path of the handler uses it, to persist App.logonUser.
	 */
	private UserDao dao = null;

	@ViewInject(R.id.view_setting_personal_info_birthday_year)
	TextView textViewYear;
	@ViewInject(R.id.view_setting_personal_info_birthday_month)
	TextView textViewMonth;
	@ViewInject(R.id.view_setting_personal_info_birthday_day)
	TextView textViewDay;


	/**
	 * Defaults used only when no stored birthday exists; month follows Calendar's 0-based
	 * numbering.
	 */
	private int year = 2014;
	private int month = 12;
	private int day = 1;
	/** 月 **/
	private final String months[] = { "1月", "2月", "3月", "4月", "5月", "6月",
			"7月", "8月", "9月", "10月", "11月", "12月" };

	/** 当前年 **/
	private int curYear = 2014;
	/** 年的范围 **/
	private final int YEAR_BEFORE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_setting_personal_info_birthday);
		dao = new UserDao(this);

		df.applyPattern(style);

		Log.d(TAG, App.logonUser.birthday + "");
		
		//如果非0，则有生日
		if(App.logonUser.birthday > 0){
			// Stored milliseconds are split into fields; Calendar.MONTH is 0-based, so a March
			// birthday gives month 2.
			Calendar cal = Calendar.getInstance();   
			cal.setTimeInMillis(App.logonUser.birthday);
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
		}
		// These locals shadow the int fields, which is why the listeners write the ints through
		// SettingBirthday.this.
		final WheelView year = (WheelView) findViewById(R.id.year);
		final WheelView month = (WheelView) findViewById(R.id.month);
		final WheelView day = (WheelView) findViewById(R.id.day);

		// Year wheel index n stands for year curYear - 100 + n, e.g. index 0 is a hundred years
		// ago.
		OnWheelChangedListener listenerYear = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
				textViewYear.setText(""+(curYear - YEAR_BEFORE + newValue));
				SettingBirthday.this.year = curYear - YEAR_BEFORE + newValue;
			}
		};
		OnWheelChangedListener listenerMonth = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
				// Kept 0-based for GregorianCalendar, but shown 1-based with two digits, e.g.
				// index 0 shows "01".
				SettingBirthday.this.month = newValue;
				textViewMonth.setText(""+df.format(newValue+1));
			}
		};
		OnWheelChangedListener listenerDay = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
				// Day wheel index 0 is day 1, so the field is index + 1.
				SettingBirthday.this.day = newValue + 1;
				textViewDay.setText(""+df.format(SettingBirthday.this.day));
			}
		};

		Calendar calendar = Calendar.getInstance();
		// Replaces the field's default with the real year before any listener can read it.
		curYear = calendar.get(Calendar.YEAR);
		// Year wheel covers curYear - 100 through curYear, with highlight value 0.
		year.setViewAdapter(new DateNumericAdapter(App.getContext(), curYear
				- YEAR_BEFORE, curYear, 0));
		// Reverses the listener's mapping, e.g. with curYear 2024 and year 1990 the index is 1990
		// + 100 - 2024 = 66.
		year.setCurrentItem(this.year + YEAR_BEFORE - curYear);
		year.addChangingListener(listenerYear);

		int curMonth = calendar.get(Calendar.MONTH);
		// The month whose index equals the current calendar month is highlighted.
		month.setViewAdapter(new DateArrayAdapter(App.getContext(), months,
				curMonth));
		month.setCurrentItem(this.month);
		month.setCyclic(true);
		month.addChangingListener(listenerMonth);

		// The day adapter must exist before its index is set, so updateDays runs first.
		updateDays(year, month, day);
		// Stored day is 1-based; the wheel index is one less.
		day.setCurrentItem(this.day - 1);
		day.addChangingListener(listenerDay);
		day.setCyclic(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		textViewYear.setText(""+year);
		// Turns the 0-based month into a 1-based label; the default value 12 wraps to show 1.
		textViewMonth.setText(""+(month+1>12?1:month+1));
		textViewDay.setText(""+this.day);
	}
	
	
	@OnClick(2131493608)
	public void back(View view) {
		finish();
	}
	
	@OnClick(R.id.view_setting_personal_info_birthday_set)
	public void setBirthDay(View vew) {
		// Sends only when NetStatusUtil reports a connection; otherwise it just toasts.
		if (NetStatusUtil.getStatus(this)) {
			send();
		} else {
			Toast.makeText(this, "无网络", Toast.LENGTH_LONG).show();
		}
	}
	
	
	private void send() {
		Log.v("tag", "year "+year+"month"+month);
		// month 已是 Calendar 的 0 起始月份
		GregorianCalendar calendar = new GregorianCalendar(year, month, day);
		// Set before the request goes out; on status 200 the handler recomputes it from the same
		// fields and saves it.
		App.logonUser.birthday = calendar.getTimeInMillis();
		JSONObject joUpdateRegisterPeople = new JSONObject();
		try {
			joUpdateRegisterPeople.put("account", App.logonUser.account);
			joUpdateRegisterPeople.put("birthday", App.logonUser.birthday);
		} catch (Exception e) {
		}
		UpdateRegisterPeopleThread updateRegisterPeopleThread = new UpdateRegisterPeopleThread(
				this, joUpdateRegisterPeople);
		updateRegisterPeopleThread.setHandler(handler);
		updateRegisterPeopleThread.start();
	}
	
	

	/** 更新日 **/
	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// The year becomes the current year plus the year wheel index; that year and the month
		// only serve to find the month's length.
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
				+ year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// Number of days in that month, e.g. 30 for month index 3, or 29 for index 1 in a leap
		// year.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateNumericAdapter(App.getContext(), 1, maxDays,
				today));
		// Keeps the day wheel's index no greater than maxDays after the month or year changes.
		int curDay = Math.min(maxDays, day.getCurrentItem());
		day.setCurrentItem(curDay, true);
	}

	/**
	 * Adapter for numeric wheels. Highlights the current value.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {

		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			// currentValue is the highlight value: 0 for the year wheel and today's day of month
			// for the day wheel.
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// currentItem is set by getItem just before it delegates, so this compares the entry
			// being built.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the index for configureTextView's highlight check.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}

	}

	/**
	 * Adapter for string based wheel. Highlights the current value.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor 构造器
		 */
		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Same highlight rule as DateNumericAdapter; the month wheel passes the current
			// month's index.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * A null result or a null JSON body is ignored and the screen stays open. Status 200 saves and
	 * finishes, and any other status is shown in a toast.
	 */
	private ThreadHandler handler = new ThreadHandler(new ThreadHandler.ThreadResult() {
		@Override
		public void handleResult(ResponseResult result) {
			if (result != null) {
				// 更新成功返回的状态
				JSONObject json = result.getJson();
				if(json != null){
					int status = result.getJson().optInt("status");
					if (status == 200) {
						Toast.makeText(SettingBirthday.this, "更新生日成功",
								Toast.LENGTH_LONG).show();
						Log.d("tag", "year" + year + "month" + month + "day" + day);
						// Rebuilt from the current fields, which the wheels may have changed since
						// send ran.
						GregorianCalendar calendar = new GregorianCalendar(year, month, day);
						App.logonUser.birthday = calendar.getTimeInMillis();
						try {
							// A DbException is only printed; finish still runs.
							dao.saveOrUpdate(App.logonUser);
						} catch (DbException e) {
							e.printStackTrace();
						}
						finish();
					} else {
						Toast.makeText(SettingBirthday.this, "更新生日失败 " + status,
								Toast.LENGTH_LONG).show();
					}
				}

			}
		}
	});
}
