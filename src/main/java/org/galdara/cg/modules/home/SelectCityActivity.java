/*
 * Lets the user pick a city from a lettered list loaded from the city.xml asset, by tapping a row,
 * jumping with the letter sidebar or filtering through the search box, and returns the chosen name
 * as the activity result. onCreate wires the views, parses the asset into City entries, hands them
 * with the hot-city count to CityAdapter, then starts the location client, whose callback writes
 * the current city into a header text view. The client is unregistered and stopped in onDestroy.
 */
package org.galdara.cg.modules.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.galdara.cg.R;
import org.galdara.cg.view.MyLetterView;
import org.galdara.cg.view.SearchButton;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SelectCityActivity extends Activity implements SearchButton.AutoSearchListener, View.OnClickListener, AdapterView.OnItemClickListener{

    private LocationClient mLocationClient;
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			//Receive Location
			Log.v("tag", "-------locat------");
			// Shows the city from each fix; address data was requested through setIsNeedAddress in
			// initLocation.
			currentLocation.setText(location.getCity());
		}
	}

	MyLocationListener mMyLocationListener;
	private ListView listView;
	private ImageView back;
	private MyLetterView letterSideBar;
	private CityAdapter adapter;
	private TextView dialog;
	private TextView currentLocation;
	private SearchButton searchBtn;
	
	private List<City> citys;
	//热门城市的数量
	int hotCityNum = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city);
		// initView must come first: initAdapter sets the adapter on listView, which initView looks
		// up.
		initView();
		initData();
		//初始化适配器
		initAdapter();
        initLocation();
	}
	
	public void initView(){
		letterSideBar = (MyLetterView) findViewById(R.id.right_letter);
        searchBtn = (SearchButton)findViewById(R.id.SearchButton);
        searchBtn.setHint("输入城市名称");
		listView = (ListView) findViewById(R.id.friend_list);
		back = (ImageView) findViewById(R.id.above_toHome);
		dialog = (TextView) findViewById(R.id.dialog);
		currentLocation = (TextView) findViewById(R.id.current_location);
		// The sidebar shows the touched letter in this dialog view.
		letterSideBar.setTextView(dialog);
		back.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		letterSideBar.setOnTouchingLetterChangedListener(new LetterListViewListener());
        searchBtn.setSearchListener(this);
	}
	
	public void initData(){
		citys = new ArrayList<City>();
		try {
			InputStream inputStream = getAssets().open("city.xml");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int event = parser.getEventType();// 事件类型
			// Current section title, taken from the first attribute of the latest letter tag;
			// cities read before any letter tag get null.
			String letter = null;
			// True only until the next string tag is read, so just the first city of each section
			// is flagged as the start of its section.
			boolean isLetter = false;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					citys = new ArrayList<City>();
					break;
				case XmlPullParser.START_TAG:
					if ("letter".equals(parser.getName())) {
						letter = parser.getAttributeValue(0);
						isLetter = true;
					}

					if ("string".equals(parser.getName())) {
						// nextText moves the parser to the end of the tag, so the following next()
						// continues after this city.
						City city = new City(parser.nextText(), letter, isLetter);
						isLetter = false;
						citys.add(city);
						if("热门城市".equals(letter)){
							hotCityNum++;
						}
					}
				}
				event = parser.next();
			}
		} catch (IOException e) {
			// On a read or parse error the trace is printed and citys keeps the cities read so
			// far, possibly none.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
	
	public void initAdapter(){
		// The first call creates and attaches the adapter; later calls swap the data into the
		// existing one and refresh it.
		if(adapter==null){
			adapter = new CityAdapter(citys, this, hotCityNum);
			listView.setAdapter(adapter);
		}else{
			adapter.data = citys;
			adapter.hotCityNum = hotCityNum;
			adapter.notifyDataSetChanged();
		}
	}

    public void initLocation(){
        // Location service
        mLocationClient = new LocationClient( this );
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener( mMyLocationListener );
        LocationClientOption option = new LocationClientOption();
        // Asks for address data in each fix, which onReceiveLocation reads the city from.
        option.setIsNeedAddress( true );
        mLocationClient.setLocOption( option );
        mLocationClient.start();
    }

    @Override
    public void autoSearch(CharSequence s) {
        // Filtering is left to the adapter's Filter, which does the work off the main thread and
        // then publishes the results.
        adapter.getFilter().filter(s);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The name is read from the tapped row's text rather than from citys, so it stays correct
        // while the list is filtered.
        TextView tv = (TextView) view.findViewById(R.id.city_name);
        Intent data = new Intent();
        data.putExtra("city", tv.getText().toString());
        // -1 is Activity.RESULT_OK; the caller receives it along with the "city" extra.
        setResult(-1, data);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only the back image registers this listener, so a click here closes with no result,
        // which the caller sees as RESULT_CANCELED.
        finish();
    }

    /**
	 * 侧滑list view 滑动监听处理
	 */
	private class LetterListViewListener implements MyLetterView.OnTouchingLetterChangedListener{
		
		@Override
		public void onTouchingLetterChanged(String letter) {
			// Only the first character of the touched letter is used; -1 means no section starts
			// with it, and the list goes to the top.
			int position = adapter.getPositionForSection(letter.charAt(0));
			if (position != -1) {
				listView.setSelection(position);
			} else {
				listView.setSelection(0);
			}
		}
	};
	
	// 定义一个城市类
    public class City {
    	public City(String name,String letter,boolean isLetter) {
			super();
			this.name = name;
			this.letter = letter;
			this.isLetter = isLetter;
		}
		public String name;
    	public String letter;
    	public boolean isLetter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Guards against a destroy before initLocation has run.
        if(mLocationClient != null) {
            mLocationClient.unRegisterLocationListener( mMyLocationListener );
            mLocationClient.stop();
        }

    }
}
