/*
 * Shows the details of one computed route from values passed in the launching Intent. onCreate
 * binds the views, then getIntentBundle fills the summary header and loads the step strings into
 * stepList, and the "isBus" extra picks the layout. For a bus route each step string is classified
 * by keywords and turned into an inflated card appended to a LinearLayout inside a ScrollView,
 * with boarding, bus name and station text carried across loop iterations. Otherwise the
 * ScrollView is hidden and the steps feed StepAdapter in a ListView, with getLeftImage choosing
 * each row's turn icon.
 */
package org.galdara.cg.modules.home.shark;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galdara.cg.R;
import org.galdara.cg.utils.PixelUtil;
import org.galdara.cg.utils.ViewHolder;

/**
 * @Title: RouteDetailActivity.java
 * @Package org.galdara.cg.modules.home.shark
 * @Description: 计算路线的内容显示
 */
public class RouteDetailActivity extends Activity {
    LinearLayout transitLayout;
    TextView carFee, walkDistance, busTime, stationCount, routeTitle;
    String destiName;
    RouteLine route;
    LinearLayout list;
    ScrollView mScrollView;

    /**
     * Matches a step that contains the transfer prefix followed by a space; group 1 captures the
     * rest, which becomes the boarding text for the next bus card.
     */
    Pattern pattern = Pattern.compile("站内换乘 (.+)");
    ListView stepListView;
    StepAdapter mStepAdapter;
    ArrayList<String> stepList;
    /**
     * Copy of stepList read by StepAdapter in the non-bus layout; it stays null on the bus path.
     */
    List<String> stepStringList ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_detail);
        transitLayout = (LinearLayout) findViewById(R.id.bottom_detail);
        stepListView =(ListView) findViewById(R.id.route_step_listview);
        mScrollView =(ScrollView) findViewById(R.id.m_scrollview);
        list = (LinearLayout) findViewById(R.id.route_detail_list);
        routeTitle = (TextView) findViewById(R.id.route_title);
        busTime = (TextView) findViewById(R.id.bus_time);
        stationCount = (TextView) findViewById(R.id.station_count);
        walkDistance = (TextView) findViewById(R.id.walk_distance);
        carFee = (TextView) findViewById(R.id.car_fee);

        // Must run after the findViewById calls because it writes into those views, and before the
        // branch below because it assigns stepList.
        getIntentBundle();
        // Carried between loop iterations: a boarding step, an "@" step and then an alighting step
        // fill these in turn, and the alighting step renders them together, so each bus card shows
        // the most recent values seen.
        String in = null, out =null, name =null, stationStr =null;
        int index = 0;
        if(getIntent().getBooleanExtra("isBus", false)){
        	// The start label goes in at index 0 and the destination name at the end, so plain
        	// steps at those positions get the start and end layouts. For example ["我的位置",
        	// "步行200米", "A 上车", "10路@5站", "B 下车", dest] gives a start card, a first-walk card,
        	// nothing, nothing, one bus card with 10路, A, B and 5站, and an end card.
        	stepList.add(0, "我的位置");
        	stepList.add(stepList.size(), destiName);
            for(String str : stepList){
               Matcher matcher = pattern.matcher(str);//将字符串传入，与正则表达式产生一个匹配器
                // Checks run in this order and the first match wins, so a step containing both the
                // boarding word and the transfer prefix is kept as a plain boarding step with no
                // transfer card.
                if(str.contains("上车")){
                    in = str;
                }else if(matcher.find()){
                    in = matcher.group(1) + " 上车";
                    View local_step2 = LayoutInflater.from(this).inflate(R.layout.busline_detail_module2_layout, null);
                    TextView walk_step = (TextView) local_step2.findViewById(R.id.busline_detail_module_walk_step);
                    walk_step.setText("站内换乘  步行0米");
                    list.addView(local_step2);
                }else if(str.contains("@")){
                    // Text before "@" is taken as the bus name and text after it as the station
                    // text for the next bus card.
                    String[] names = str.split("@");
                    name = names[0];
                    stationStr = names[1];
                }else if(str.contains("下车")){
                    out = str;
                    View local_step1 = LayoutInflater.from(this).inflate(
                            R.layout.busline_detail_module1_layout, null);
                    TextView bus_name = (TextView) local_step1.findViewById(R.id.busline_detail_module_busname);
                    TextView busline_detail_in_station = (TextView) local_step1.findViewById(R.id.busline_detail_module_entrance);
                    TextView busline_detail_out_station = (TextView) local_step1.findViewById(R.id.busline_detail_module_exit);
                    TextView busline_detail_station_count = (TextView) local_step1.findViewById(R.id.busline_detail_module_station_count);
                    bus_name.setText(name);
                    busline_detail_in_station.setText(in);
                    busline_detail_out_station.setText(out);
                    busline_detail_station_count.setText(stationStr);
                    list.addView(local_step1);
                }else if(str.contains("步行")){
                    // Index 1 is the step right after the inserted start label, so a walking step
                    // there gets the first-walk layout; walking steps elsewhere use the ordinary
                    // walk layout.
                    if(index == 1){
                        View walk_start = LayoutInflater.from(this).inflate(
                                R.layout.busline_detail_module3_layout, null);
                        TextView walk_step_end = (TextView) walk_start.findViewById(R.id.busline_detail_module_walk_step_0);
                        walk_step_end.setText(str);
                        list.addView(walk_start);
                    }else{
                        View walk_step = LayoutInflater.from(this).inflate(
                                R.layout.busline_detail_module2_layout, null);
                        TextView walk_step_s = (TextView) walk_step.findViewById(R.id.busline_detail_module_walk_step);
                        walk_step_s.setText(str);
                        list.addView(walk_step);
                    }
                }else{
                    // Steps matching no keyword are placed by position: the first gets the start
                    // layout, the last the end layout, and any in between a plain 18sp text with
                    // 20px vertical padding.
                    if(index == 0){
                        View walk_start = LayoutInflater.from(this).inflate(
                                R.layout.busline_detail_module_start_layout, null);
                        TextView walk_step_start = (TextView) walk_start.findViewById(R.id.busline_detail_module_walk_step_start);
                        walk_step_start.setText(str);
                        list.addView(walk_start);
                    }else if(index == stepList.size()-1){
                        View walk_end = LayoutInflater.from(this).inflate(
                                R.layout.busline_detail_module_end_layout, null);
                        TextView walk_step_end = (TextView) walk_end.findViewById(R.id.busline_detail_module_walk_step_end);
                        walk_step_end.setText(str);
                        list.addView(walk_end);
                    }else{
                        TextView zhongdian = new TextView(this);
                        zhongdian.setTextSize(18);
                        zhongdian.setPadding(0, 20, 0, 20);
                        zhongdian.setText(str);
                        list.addView(zhongdian);
                    }
                }
                // Counts every step, including those that add no view, so index stays equal to the
                // step's position in stepList.
                index ++;
            }
        }else{
        	mScrollView.setVisibility(View.GONE);
        	stepListView.setVisibility(View.VISIBLE);
        	stepStringList = new ArrayList<String>();
        	// Only the start label is prepended here; no destination is appended, so the last row
        	// is the last step from the Intent.
        	stepList.add(0, "我的位置"); 
        	for(String str : stepList){
				stepStringList.add(str);
        	}
        	mStepAdapter = new StepAdapter();
        	stepListView.setAdapter(mStepAdapter);
        }
    }



	/**
	 * A nonzero "stationCount" marks a transit result, which shows the transit layout with time,
	 * station count and walking distance. Zero or absent shows the taxi fee from "fee" instead,
	 * defaulting to 0. stepList is assigned last, from "step_list".
	 */
	private void getIntentBundle(){
        Intent intent = getIntent();
        routeTitle.setText(intent.getStringExtra("transitRouteName"));
        destiName = intent.getStringExtra("desti_name");
        if(intent.getIntExtra("stationCount", 0) != 0){
            transitLayout.setVisibility(View.VISIBLE);
            busTime.setText(intent.getStringExtra("time"));
            stationCount.setText(intent.getIntExtra("stationCount", 0)+ "站");
            walkDistance.setText("步行" + intent.getStringExtra("walkDIstance") +"米");
        }else {
            carFee.setText("打车"+intent.getFloatExtra("fee", 0)+"元");
        }
        stepList = intent.getStringArrayListExtra("step_list");
    }

	/**
	 * 每一步的listview
	 */
	class StepAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return stepStringList.size();
		}
		@Override
		public String getItem(int position) {
			return stepStringList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * The row view is inflated only when convertView is null, and text, icon and bounds are
		 * reset on every call. The first and last rows get a 20dp icon and the others 24dp. Bounds
		 * must be set because setCompoundDrawables draws with the drawable's own bounds, unlike
		 * its intrinsic-bounds variant.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(RouteDetailActivity.this).inflate(R.layout.step_list_item, parent, false);
			}
			TextView stepText = ViewHolder.get(convertView, R.id.step_text);
			stepText.setText(getItem(position));
			Drawable drawable = getResources().getDrawable(getLeftImage(getItem(position)));
			if(position == 0 || position == (stepStringList.size() -1)){				
				drawable.setBounds(0, 0, PixelUtil.dp2px(20, RouteDetailActivity.this), PixelUtil.dp2px(20, RouteDetailActivity.this));
			}else{
				drawable.setBounds(0, 0, PixelUtil.dp2px(24, RouteDetailActivity.this), PixelUtil.dp2px(24, RouteDetailActivity.this));
			}
			stepText.setCompoundDrawables(drawable, null, null, null);
			return convertView;
		}
    }
    
    /**
     * 获取导航左侧图标
     */
    private int getLeftImage(String str) {
        // Keywords are tested in order and the first match wins, so a step naming both a left and
        // a right turn gets the left icon; a step matching none gets the straight-ahead icon.
        if (str.contains("我的位置")) {
            return R.drawable.nsdk_drawable_rg_ic_turn_start_s;
        } else if (str.contains("终点")) {
            return R.drawable.nsdk_drawable_rg_ic_turn_dest_s;
        } else if (str.contains("左转")) {
            return R.drawable.nsdk_drawable_rg_ic_turn_left_s;
        } else if (str.contains("右转")) {
            return R.drawable.nsdk_drawable_rg_ic_turn_right_s;
        } else if (str.contains("调头")) {
            return R.drawable.nsdk_drawable_rg_ic_turn_back_s;
        } else {
            return R.drawable.nsdk_drawable_rg_ic_turn_front_s;
        }
    }
	/**
	 * click back
	 */
	public void back(View view) {
		finish();
	}
}
