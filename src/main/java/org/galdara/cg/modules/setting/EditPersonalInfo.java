/*
 * Lets the logged-in user edit their profile and send it to the server. On resume the fields are
 * filled from the shared App.logonUser. Bottom popup wheels pick sex, birthday and province/city,
 * and up to five labelled backup phone rows can be added. On completion the form is copied into
 * App.logonUser and the telephone rows are packed into one string. UpdateRegisterPeopleThread then
 * posts the JSON, and the handler saves the user to UserDao when the server returns status 200.
 */
package org.galdara.cg.modules.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.dao.UserDao;
import org.galdara.cg.http.ResponseResult;
import org.galdara.cg.http.ThreadHandler;
import org.galdara.cg.http.thread.UpdateRegisterPeopleThread;
import org.galdara.cg.modules.home.BackListener;
import org.galdara.cg.ui.base.BaseFragment;
import org.galdara.cg.view.ProgressHUD;
import org.galdara.cg.view.wheelview.OnWheelChangedListener;
import org.galdara.cg.view.wheelview.WheelView;
import org.galdara.cg.view.wheelview.adapters.CityArrayWheelAdapter;
import org.galdara.cg.view.wheelview.adapters.NumericWheelAdapter;
import org.galdara.cg.view.wheelview.adapters.SimpleArrayWheelAdapter;
import org.galdara.cg.xutils.exception.DbException;
import org.galdara.cg.xutils.view.annotation.ViewInject;
import org.galdara.cg.xutils.view.annotation.event.OnClick;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements OnWheelChangedListener so one callback can rebuild the city wheel or the day wheel
 * when a related wheel moves.
 */
public class EditPersonalInfo extends BaseFragment implements
		OnWheelChangedListener {

	@ViewInject(R.id.personal_name)
	private EditText name;
	@ViewInject(R.id.personal_job)
	private EditText job;

	@ViewInject(R.id.content_layout)
	private LinearLayout contentLayout;

	@ViewInject(R.id.personal_age)
	private TextView age;

	@ViewInject(R.id.personal_sex)
	private TextView sex;

	@ViewInject(R.id.popup_layout)
	private LinearLayout popupLayout;

	@ViewInject(R.id.personal_location)
	private TextView location;

	public BackListener backListener;

	/**
	 * Renders the birthday into the age field as year-month-day.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Backup phone rows in on-screen order; a row's position here is used as its remove-icon tag,
	 * its label tag and its SelectTag request code.
	 */
	public List<View> phoneViews = new ArrayList<View>();

	private View mView;

	private UserDao uDao;

	private ProgressHUD mProgressHUD;

	/**
	 * Receives the update thread's result; every branch, including the database error, ends by
	 * dismissing the progress HUD opened in onCompleted.
	 */
	public ThreadHandler handler = new ThreadHandler(
			new ThreadHandler.ThreadResult() {

				@Override
				public void handleResult(ResponseResult result) {
					try {
						if (result != null) {
							JSONObject json = result.getJson();
							if (json != null) {
								// Only a JSON body whose status is 200 counts as success; a null
								// result or JSON, or any other status, falls through to a failure
								// toast.
								if (result.getJson().optInt("status") == 200) {
									// Persists just the listed columns of the already-updated
									// logon user to the local database before closing the screen.
									uDao.update(App.logonUser, "account",
											"birthday", "name", "sex", "job",
											"address", "telephone");
									Toast.makeText(getActivity(), "修改成功",
											Toast.LENGTH_SHORT).show();
									// Closes the fragment as if the back button were pressed; a
									// null view is fine because onBack does not read it.
									onBack(null);
								} else {
									Toast.makeText(getActivity(), "修改失败",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getActivity(), "修改失败",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(), "修改失败",
									Toast.LENGTH_SHORT).show();
						}
					} catch (DbException e) {
						Toast.makeText(getActivity(), "修改失败，db",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					if (mProgressHUD != null && mProgressHUD.isShowing()) {
						mProgressHUD.dismiss();
					}
				}
			});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Creates the DAO once per fragment instance and sets the location only here, so a place
		// picked in the popup is not overwritten when onResume runs again.
		mView = init(inflater, R.layout.edit_personal_info);
		if (uDao == null) {
			uDao = new UserDao(getActivity());
		}
		location.setText(App.logonUser.address);
		return mView;
	}

	@OnClick(R.id.back_btn)
	public void onBack(View view) {
		// Hides the keyboard first, then leaves through the BackListener if one was set, else
		// through finish, and in both cases pops the app-wide stack.
		hiddenSoftInput();
		if (backListener != null) {
			backListener.back(this, getFragmentManager());
		} else {
			finish();
		}
		App.getInstance().stack.pop();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Removes this screen's entry from the app stack when the fragment detaches; any
			// exception is only logged so detaching still completes.
			App.getInstance().stack.remove("EditPersonalInfo,PersonalInfo");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Builds the phone rows only after the view exists, because initLablePhone adds them into
		// contentLayout.
		initLablePhone();
	}

	@OnClick(R.id.pserson_done)
	public void onCompleted(View view) {
		// Shows the HUD before validation, so the empty-name path has to dismiss it again before
		// returning.
		mProgressHUD = ProgressHUD.show(getActivity(), "修改中...", true, true,
				null);

		String name = this.name.getText().toString();
		if (name == null || "".equals(name)) {
			if (mProgressHUD != null && mProgressHUD.isShowing()) {
				mProgressHUD.dismiss();
			}
			Toast.makeText(getActivity(), "昵称不能为空哟...", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Packs each row with a non-empty number as label:number; with rows Home/123 and a row
		// left blank, the result is Home:123; and the blank row is dropped.
		if (phoneViews != null && !phoneViews.isEmpty()) {
			View layout;
			TextView lable;
			EditText backup;
			StringBuilder backupBuilder = new StringBuilder();
			String num;
			for (View view2 : phoneViews) {
				layout = view2;
				lable = (TextView) layout.findViewById(R.id.lable);
				backup = (EditText) layout.findViewById(R.id.add_backup_phone);
				num = backup.getText().toString();
				if (num == null || "".equals(num)) {
					continue;
				}
				backupBuilder.append(lable.getText().toString());
				backupBuilder.append(":");
				backupBuilder.append(num);
				backupBuilder.append(";");
			}
			App.logonUser.telephone = backupBuilder.toString();
		} else {
			// With no rows at all the stored telephone becomes an empty string, which clears any
			// saved backup numbers.
			App.logonUser.telephone = "";
		}
		updateInfo();
	}

	/**
	 * Rebuilds the phone rows from the stored telephone string, the reverse of the packing in
	 * onCompleted.
	 */
	public void initLablePhone() {
		String telephone = App.logonUser.telephone;
		// An empty or null string returns before the old rows are removed, so existing rows stay
		// as they are.
		if (telephone == null || "".equals(telephone)) {
			return;
		}
		// Split drops the trailing empty piece, so Home:123; gives a single entry.
		String[] backup = telephone.split(";");
		String[] text;
		int count = phoneViews.size();
		if (count > 0) {
			for (View view : phoneViews) {
				contentLayout.removeView(view);
			}
		}
		phoneViews.clear();
		count = 0;
		EditText backupView;
		TextView lable;
		ImageView rmView;
		for (String string : backup) {
			text = string.split(":");
			// Skips entries that do not split into exactly two parts, such as a number that itself
			// contains a colon, or a bare label.
			if (text.length != 2) {
				continue;
			}
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.backup_phone_layout, null);
			lable = (TextView) view.findViewById(R.id.lable);
			backupView = (EditText) view.findViewById(R.id.add_backup_phone);
			lable.setText(text[0]);
			backupView.setText(text[1]);
			// Inserts each row at position count + 10 among contentLayout's children, so the rows
			// keep their list order at that offset.
			contentLayout.addView(view, count + 10);

			phoneViews.add(view);
			rmView = (ImageView) view.findViewById(R.id.rm_icon);
			// The tag starts as the row's list position and must stay in step with phoneViews;
			// updateViewIndex renumbers it after a removal.
			rmView.setTag(count);
			rmView.setOnClickListener(onClickRemove);

			lable.setTag(count);
			lable.setOnClickListener(onClickSelect);

			count++;
		}
	}

	/**
	 * Copies the form into the shared logon user before sending, so those values stay in memory
	 * whatever the server answers.
	 */
	public void updateInfo() {
		JSONObject joUpdateRegisterPeople = new JSONObject();
		// date is set by onResume or by the birthday picker; it is converted to epoch milliseconds
		// for the birthday field.
		if (date != null) {
			App.logonUser.birthday = date.getTime();
		}
		App.logonUser.job = job.getText().toString();
		App.logonUser.sex = sex.getText().toString();
		App.logonUser.address = location.getText().toString();
		App.logonUser.name = name.getText().toString();
		try {
			joUpdateRegisterPeople.put("account", App.logonUser.account);
			joUpdateRegisterPeople.put("birthday", App.logonUser.birthday);
			joUpdateRegisterPeople.put("name", App.logonUser.name);
			joUpdateRegisterPeople.put("sex", App.logonUser.sex);
			joUpdateRegisterPeople.put("job", App.logonUser.job);
			joUpdateRegisterPeople.put("address", App.logonUser.address);
			joUpdateRegisterPeople.put("telephone", App.logonUser.telephone);
		} catch (Exception e) {
		}
		
		// Runs the request off the UI thread; its result comes back through handler.
		UpdateRegisterPeopleThread updateRegisterPeopleThread = new UpdateRegisterPeopleThread(getActivity(), joUpdateRegisterPeople);
		updateRegisterPeopleThread.setHandler(handler);
		updateRegisterPeopleThread.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		name.setText(App.logonUser.name);
		job.setText(App.logonUser.job);
		// Builds date from the stored birthday only when none is held yet, so a birthday picked
		// before a pause is kept on resume.
		if (date == null) {
			date = new Date(App.logonUser.birthday);
		}
		age.setText(format.format(date));
		sex.setText(App.logonUser.sex);
		// Reloads the province list from assets each time the fragment resumes; the location popup
		// reads that list.
		initCitys();
	}

	/**
	 * Opens a bottom popup with a two-item sex wheel; Done copies the selected item text into the
	 * sex field.
	 */
	@OnClick(R.id.personal_sex_layout)
	public void onClickSex(View v) {
		hiddenSoftInput();
		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.popup_wheel_sex, null);
		final PopupWindow popuwindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 自定义view添加到popupWindow中
		popuwindow.setContentView(layout);
		// Gives the popup a background so the outside-touchable setting can take effect.
		popuwindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

		popuwindow.setOutsideTouchable(true);

		// 设置popWin的焦点
		popuwindow.setFocusable(true);

		popuwindow.setAnimationStyle(R.style.AnimBottom);
		// Anchored to popupLayout at the bottom of the window, so the popup slides up from the
		// screen's bottom edge.
		popuwindow.showAtLocation(popupLayout, Gravity.BOTTOM, 0, 0);

		findSexWheelViews(layout);
		// The wheel starts at its first item each time, not at the sex already shown.
		setSexWheelData();

		TextView done = (TextView) layout.findViewById(R.id.done);
		TextView cancle = (TextView) layout.findViewById(R.id.cancle);

		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pCurrent = sexView.getCurrentItem();
				String sex = (String) sexAdapter.getItemText(pCurrent);
				EditPersonalInfo.this.sex.setText(sex);
				popuwindow.dismiss();
			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popuwindow.dismiss();
			}
		});
	}

	public void hiddenSoftInput() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Opens a bottom popup with year, month and day wheels that start on today's date.
	 */
	@OnClick(R.id.age_layout)
	public void onClickBirthday(View v) {
		hiddenSoftInput();
		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.popup_wheel_birthday, null);
		final PopupWindow popuwindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 自定义view添加到popupWindow中
		popuwindow.setContentView(layout);
		popuwindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

		popuwindow.setOutsideTouchable(true);

		// 设置popWin的焦点
		popuwindow.setFocusable(true);

		popuwindow.setAnimationStyle(R.style.AnimBottom);
		popuwindow.showAtLocation(popupLayout, Gravity.BOTTOM, 0, 0);

		findBirthdayWheelViews(layout);
		setBirthdayWheelData();
		// Listeners are attached after the adapters, so changing year or month rebuilds the day
		// wheel through onChanged.
		setBirthdayWheelListener();

		TextView done = (TextView) layout.findViewById(R.id.done);
		TextView cancle = (TextView) layout.findViewById(R.id.cancle);

		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pCurrent = yearView.getCurrentItem();
				String year = (String) yearAdapter.getItemText(pCurrent);
				int cCuttent = monthView.getCurrentItem();
				String month = (String) monthAdapter.getItemText(cCuttent);
				int grand = dayView.getCurrentItem();
				String day = (String) dayAdapter.getItemText(grand);
				Calendar birth = Calendar.getInstance();
				// The month label is one-based while Calendar months are zero-based, hence the
				// minus one; the time of day is kept from the current instant.
				birth.set(Integer.valueOf(year), Integer.valueOf(month) - 1,
						Integer.valueOf(day));
				Calendar now = Calendar.getInstance();
				// A future date keeps the popup open with a toast; only a date not after now is
				// stored and shown.
				if (birth.getTimeInMillis() > now.getTimeInMillis()) {
					Toast.makeText(getActivity(), "请不要在未来出生哟~",
							Toast.LENGTH_SHORT).show();
				} else {
					date = birth.getTime();
					age.setText(format.format(date));
					popuwindow.dismiss();
				}
			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popuwindow.dismiss();
			}
		});
	}

	/**
	 * Opens a bottom popup with a province wheel and a city wheel fed from the list built by
	 * initCitys.
	 */
	@OnClick(R.id.location_layout)
	public void onClickLocation(View view) {
		hiddenSoftInput();
		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.popup_wheel_view, null);
		final PopupWindow popuwindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 自定义view添加到popupWindow中
		popuwindow.setContentView(layout);
		popuwindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

		popuwindow.setOutsideTouchable(true);

		// 设置popWin的焦点
		popuwindow.setFocusable(true);

		popuwindow.setAnimationStyle(R.style.AnimBottom);
		popuwindow.showAtLocation(popupLayout, Gravity.BOTTOM, 0, 0);

		findWheelViews(layout);
		setWheelListener();
		setWheelData();

		TextView done = (TextView) layout.findViewById(R.id.done);
		TextView cancle = (TextView) layout.findViewById(R.id.cancle);

		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int cCuttent = childType.getCurrentItem();
				int pCurrent = parentType.getCurrentItem();
				// Reads the city from the selected province's own list, so the child wheel index
				// must match that province's cities.
				Province parent = parentAdapter.getCaseByIndex(pCurrent);
				List<String> childs = parent.citys;
				String child = childs.get(cCuttent);
				// Shows the place as province name and city separated by a space; updateInfo later
				// sends this text as the address.
				location.setText(parent.name + " " + child);
				popuwindow.dismiss();
			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popuwindow.dismiss();
			}
		});
	}

	/**
	 * Each popup inflates fresh wheels, so these fields are reassigned every time a picker opens.
	 */
	private void findSexWheelViews(View picker) {
		sexView = (WheelView) picker.findViewById(R.id.id_sex);
	}

	private void findWheelViews(View picker) {
		parentType = (WheelView) picker.findViewById(R.id.id_province);
		childType = (WheelView) picker.findViewById(R.id.id_city);
	}

	private void findBirthdayWheelViews(View picker) {
		yearView = (WheelView) picker.findViewById(R.id.id_year);
		monthView = (WheelView) picker.findViewById(R.id.id_month);
		dayView = (WheelView) picker.findViewById(R.id.id_day);
	}

	private void setWheelListener() {
		parentType.addChangingListener(this);
		childType.addChangingListener(this);
	}

	private void setBirthdayWheelListener() {
		yearView.addChangingListener(this);
		monthView.addChangingListener(this);
		dayView.addChangingListener(this);
	}

	/**
	 * If the current year is Y the year wheel covers Y-100 to Y, 101 items, and item 100 is Y
	 * itself.
	 */
	private void setBirthdayWheelData() {
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);

		yearAdapter = new NumericWheelAdapter(getActivity(),
				currentYear - 100, currentYear);
		yearView.setViewAdapter(yearAdapter);
		yearView.setVisibleItems(7);
		yearView.setCurrentItem(100);

		// Calendar.MONTH is zero-based, which lines up with item index on the 1 to 12 wheel; for
		// April it is 3, whose label is 4.
		int currentMonth = calendar.get(Calendar.MONTH);
		monthAdapter = new NumericWheelAdapter(getActivity(), 1, 12);
		monthView.setViewAdapter(monthAdapter);
		monthView.setVisibleItems(7);
		monthView.setCurrentItem(currentMonth);

		// The day range is sized for the current month, and index currentDay - 1 selects today,
		// since the labels start at 1.
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		dayAdapter = new NumericWheelAdapter(getActivity(), 1, getDays(
				currentMonth + 1, currentYear));
		dayView.setViewAdapter(dayAdapter);
		dayView.setVisibleItems(7);
		dayView.setCurrentItem(currentDay - 1);
	}

	// 大月
	// 1,3,5,7,8,10,12
	// 小月
	// 4,6,9,11
	// 二月：闰年29天，平年28天
	public int getDays(int month, int year) {
		// Months up to 7 have 30 days when even and 31 when odd; from 8 on it flips. For example 4
		// gives 30, 7 gives 31, 8 gives 31 and 9 gives 30.
		int days = 31;
		if (month < 8) {
			// 小月
			if (month % 2 == 0) {
				days = 30;
				if (month == 2) {
					// February is 29 days whenever the year divides by 4, so 2000 gives 29 and
					// 2001 gives 28.
					if (year % 4 == 0) {
						days = 29;
					} else {
						days = 28;
					}
				}
			}
		} else if (month % 2 != 0) {
			// 小月
			days = 30;
		}
		return days;
	}

	private void setSexWheelData() {
		sexAdapter = new SimpleArrayWheelAdapter<String>(getActivity(),
				new String[] { "男", "女" });
		sexView.setViewAdapter(sexAdapter);
		sexView.setCurrentItem(0);
	}

	/**
	 * Sets the province adapter, then fills the city wheel for whichever province is currently
	 * selected.
	 */
	private void setWheelData() {
		parentAdapter = new CityArrayWheelAdapter<Province>(getActivity(),
				provinces);
		parentType.setViewAdapter(parentAdapter);
		parentType.setVisibleItems(7);
		childType.setVisibleItems(7);
		updateChild();
	}

	/**
	 * Replaces the city wheel's adapter with the cities of the selected province and moves it back
	 * to the first city.
	 */
	private void updateChild() {
		int pCurrent = parentType.getCurrentItem();
		Province currentCase = parentAdapter.getCaseByIndex(pCurrent);
		List<String> currentChilds = currentCase.citys;
		// A province whose XML had no city entries has a null list, so an empty one is shown in
		// its place.
		if (currentChilds == null) {
			currentChilds = new ArrayList<String>();
		}
		CityArrayWheelAdapter<String> childAdapter = new CityArrayWheelAdapter<String>(
				getActivity(), currentChilds);
		childType.setViewAdapter(childAdapter);
		childType.setCurrentItem(0);
	}

	/**
	 * Resizes the day wheel for the selected year and month, taking them from the wheel labels;
	 * for 2000 and 2 it shows 1 to 29. The day always resets to the first item.
	 */
	private void updateDay() {
		int pCurrent = yearView.getCurrentItem();
		String year = (String) yearAdapter.getItemText(pCurrent);
		int cCuttent = monthView.getCurrentItem();
		String month = (String) monthAdapter.getItemText(cCuttent);
		dayAdapter = new NumericWheelAdapter(getActivity(), 1, getDays(
				Integer.valueOf(month), Integer.valueOf(year)));
		dayView.setViewAdapter(dayAdapter);
		dayView.setVisibleItems(7);
		dayView.setCurrentItem(0);
	}

	List<Province> provinces;

	/**
	 * Pull-parses assets/citys.xml into provinces: each province tag's text becomes a new
	 * Province, and each following string tag adds a city to the last one created.
	 */
	public void initCitys() {
		provinces = new ArrayList<Province>();
		try {
			InputStream inputStream = getActivity().getAssets().open(
					"citys.xml");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int event = parser.getEventType();
			Province province = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("province".equals(parser.getName())) {
						province = new Province();
						province.name = parser.nextText();
						provinces.add(province);
					}
					if ("string".equals(parser.getName())) {
						if (province.citys == null) {
							province.citys = new ArrayList<String>();
						}
						province.citys.add(parser.nextText());
					}
					break;

				default:
					break;
				}
				event = parser.next();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Plain holder for one parsed province; citys stays null until its first city is read.
	 */
	public class Province {
		public String name;
		public List<String> citys;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Wheels are matched by identity against the current popup's fields. Province changes
		// refill cities, year or month changes resize days, and city or day changes do nothing.
		if (wheel == parentType) {
			updateChild();
		} else if (wheel == childType) {
		} else if (wheel == yearView) {
			updateDay();
		} else if (wheel == monthView) {
			updateDay();
		}
	}

	WheelView parentType;
	WheelView childType;

	WheelView yearView;
	WheelView monthView;
	WheelView dayView;

	SimpleArrayWheelAdapter sexAdapter;
	WheelView sexView;

	CityArrayWheelAdapter<Province> parentAdapter;
	NumericWheelAdapter yearAdapter;
	NumericWheelAdapter monthAdapter;
	NumericWheelAdapter dayAdapter;
	Date date;

	/**
	 * Removes the row named by the icon's tag from the layout and from phoneViews, then renumbers
	 * tags. With rows 0, 1 and 2, removing 1 turns the old row 2 into row 1.
	 */
	public View.OnClickListener onClickRemove = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			View layout = EditPersonalInfo.this.phoneViews.get(index);
			EditPersonalInfo.this.contentLayout.removeView(layout);
			EditPersonalInfo.this.phoneViews.remove(index);
			EditPersonalInfo.this.updateViewIndex();
		}
	};

	@OnClick(R.id.add_backup)
	public void onClickAddBackUp(View view) {
		int count = phoneViews.size();
		// Allows at most five rows: with five already present, count is 5 and the add is refused.
		if (count > 4) {
			Toast.makeText(getActivity(), "最多只能添加5个哟...", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		View backup = LayoutInflater.from(getActivity()).inflate(
				R.layout.backup_phone_layout, null);
		// New rows start with the layout's default label and an empty number and go after the
		// existing rows at the same offset of 10.
		contentLayout.addView(backup, count + 10);
		ImageView rmView = (ImageView) backup.findViewById(R.id.rm_icon);
		rmView.setTag(count);
		rmView.setOnClickListener(onClickRemove);
		TextView lable = (TextView) backup.findViewById(R.id.lable);
		lable.setTag(count);
		lable.setOnClickListener(onClickSelect);
		phoneViews.add(backup);
	}

	/**
	 * Starts SelectTag using the row's index as the request code, so the result can be routed back
	 * to that row.
	 */
	public View.OnClickListener onClickSelect = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			Intent intent = new Intent(getActivity(), SelectTag.class);
			startActivityForResult(intent, index);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result is applied; the request code is used directly as the index into
		// phoneViews, and the extra named result becomes the row's label.
		if (resultCode == Activity.RESULT_OK) {
			int index = requestCode;
			View view = phoneViews.get(index);
			TextView lable = (TextView) view.findViewById(R.id.lable);
			lable.setText(data.getStringExtra("result"));
		}
	}

	/**
	 * Rewrites each row's remove-icon and label tags to its current position, keeping them valid
	 * as phoneViews indices and request codes after a removal.
	 */
	public void updateViewIndex() {
		for (int i = 0; i < phoneViews.size(); i++) {
			View view = phoneViews.get(i);
			ImageView rmView = (ImageView) view.findViewById(R.id.rm_icon);
			rmView.setTag(i);
			TextView lable = (TextView) view.findViewById(R.id.lable);
			lable.setTag(i);
		}
	}
}
