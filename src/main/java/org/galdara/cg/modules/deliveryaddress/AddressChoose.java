/*
 * A three-step region picker that lists provinces, then cities, then districts from
 * AddressDataDao, where each row's "superior" holds its parent's code and top-level rows use "1".
 * onCreate starts MyAsyncTask, which loads the top level off the UI thread and populates the
 * database first if the query returns null; onPostExecute then builds the adapters and attaches
 * every click listener. Picking a province fills the city list, and picking a city fills the
 * district list. If a city has no districts, or once a district is picked, the joined names go
 * back to the caller with result code 1 and the screen finishes. Only one of the three panels is
 * visible at a time.
 */
package org.galdara.cg.modules.deliveryaddress;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.galdara.cg.R;
import org.galdara.cg.db.dao.AddressDataDao;
import org.galdara.cg.db.entity.AddressData;
import org.galdara.cg.view.ProgressHUD;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.db.sqlite.WhereBuilder;
import org.galdara.cg.xutils.exception.DbException;

public class AddressChoose extends Activity{
    /**
     * These three lists back the adapters; shi and qu are cleared and refilled in place, so the
     * adapters built on them see each new level.
     */
    private List<String> sheng = new ArrayList<String>();
    private List<String> shi = new ArrayList<String>();
    private List<String> qu = new ArrayList<String>();
    private TextView shengTxt2,shengTxt3,shiTxt3,topTxt;
    private LinearLayout mLinearLayout1,mLinearLayout2,mLinearLayout3,onBackLinear;
    private ListView mListView1,mListView2,mListView3;
    private ArrayAdapter<String> shengAdapter,shiAdapter,quAdapter;
    private TextView topView3;
    /**
     * Being static, the chosen names are shared by all instances and survive into the next launch
     * until they are overwritten.
     */
    private static String shengStr;
    private static String shiStr;
    private static String quStr;
    private AddressDataDao dao;
    private ProgressHUD mProgress;
    /**
     * Code of the chosen province, used to keep the city lookup under that province when city
     * names repeat.
     */
    private String shengCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_set_addresschoose);

        mLinearLayout1 = (LinearLayout) findViewById(R.id.my_set_adresschoose_1);
        mLinearLayout2 = (LinearLayout) findViewById(R.id.my_set_adresschoose_2);
        mLinearLayout3 = (LinearLayout) findViewById(R.id.my_set_adresschoose_3);
        mLinearLayout1.setVisibility(View.VISIBLE);
        mLinearLayout2.setVisibility(View.GONE);
        mLinearLayout3.setVisibility(View.GONE);

        topTxt = (TextView) findViewById(R.id.txt_linear);

        onBackLinear = (LinearLayout) findViewById(R.id.download_layout1);
        topTxt.setText("添加收货地址");

        shengTxt2 = (TextView) findViewById(R.id.my_set_adresschoose_sheng_2);
        shengTxt3 = (TextView) findViewById(R.id.my_set_adresschoose_sheng_3);
        shiTxt3 = (TextView) findViewById(R.id.my_set_adresschoose_shi_3);
        topView3 = (TextView) findViewById(R.id.my_set_adresschoose_textview_3);

        dao = new AddressDataDao(this);
        // Dismissed at the end of onPostExecute once the lists are wired.
        mProgress = ProgressHUD.show(this, "正在加载", false, true, null);
        MyAsyncTask task = new MyAsyncTask();
        task.execute(dao);
    }

    public class MyAsyncTask extends AsyncTask<AddressDataDao, Void, List<String>> {

        @Override
        protected List<String> doInBackground(AddressDataDao... dao) {
            List<AddressData> datas = null;
            try {
                // On a DbException datas stays null, and the loop below then yields an empty
                // province list.
                datas = dao[0].findAll(Selector.from(AddressData.class).where(
                        WhereBuilder.b("superior", "=", "1")));
                if (datas == null){
                    // database not yet populated: initialise it and query again
                    dao[0].initDataBase();
                    datas = dao[0].findAll(Selector.from(AddressData.class).where(
                            WhereBuilder.b("superior","=","1")));
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            List<String> result = new ArrayList<String>();
            if (datas != null) {
                for (AddressData data : datas) {
                    result.add(data.getName());
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            // sheng is replaced here, before its adapter is built, so the adapter uses the loaded
            // list.
            sheng = result;
            shengAdapter = new ArrayAdapter<String>(AddressChoose.this, R.layout.my_set_addresschoose_listview_item,
                    R.id.my_set_adresschoose_textview, sheng);

            shiAdapter = new ArrayAdapter<String>(AddressChoose.this, R.layout.my_set_addresschoose_listview_item,
                    R.id.my_set_adresschoose_textview, shi);

            quAdapter = new ArrayAdapter<String>(AddressChoose.this, R.layout.my_set_addresschoose_listview_item,
                    R.id.my_set_adresschoose_textview, qu);

            // The list views only get adapters and listeners after the load finishes, so rows
            // cannot be picked before data exists.
            mListView1 = (ListView) findViewById(R.id.my_set_adresschoose_listview_1);
            mListView1.setAdapter(shengAdapter);

            mListView2 = (ListView) findViewById(R.id.my_set_adresschoose_listview_2);
            mListView2.setAdapter(shiAdapter);

            mListView3 = (ListView) findViewById(R.id.my_set_adresschoose_listview_3);
            mListView3.setAdapter(quAdapter);

            shengTxt2.setOnClickListener(click);
            shengTxt3.setOnClickListener(click);
            shiTxt3.setOnClickListener(click);

            mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
    					long arg3) {
    				mLinearLayout1.setVisibility(View.GONE);
                    mLinearLayout2.setVisibility(View.VISIBLE);
                    mLinearLayout3.setVisibility(View.GONE);
                    // Cleared first so a failed query leaves an empty city list instead of the
                    // previous province's cities.
                    shi.clear();
                    String name = sheng.get(position);
                    shengStr = name;
                    shengTxt2.setText(shengStr);

                    try {
                        // The province is found by name alone and the first match's code is taken;
                        // its children are the rows whose superior equals that code.
                        String code = dao.<AddressData>findAll(Selector.from(AddressData.class).where(
                                WhereBuilder.b("name", "=", name))).get(0).getCode();
                        shengCode = code;
                        List<AddressData> list2 = dao.findAll(Selector.from(AddressData.class).where(
                                WhereBuilder.b("superior", "=", code)));
                        for (AddressData data : list2) {
                            shi.add(data.getName());
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    shiAdapter.notifyDataSetChanged();
                    // Clearing the adapter also empties qu, dropping districts left from an
                    // earlier city.
                    quAdapter.clear();
                    quAdapter.notifyDataSetChanged();
    			}
            });

            mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    qu.clear();
                    String name = shi.get(position);
                    shiStr = name;
                    shengTxt3.setText(shengStr);
                    shiTxt3.setText(shiStr);
                    try {
                        // Adding superior = shengCode limits the match to cities of the chosen
                        // province.
                        String code = dao.<AddressData>findAll(Selector.from(AddressData.class)
                                .where("name", "=", name).and("superior", "=", shengCode)).get(0).getCode();
                        List<AddressData> list2 = dao.findAll(Selector.from(AddressData.class).where(
                                WhereBuilder.b("superior", "=", code)));
                        for (AddressData data : list2) {
                            qu.add(data.getName());
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    quAdapter.notifyDataSetChanged();
                    // No districts means the city is the last level, e.g. "A" and "B" give "A B "
                    // with a trailing space.
                    if (qu.size() < 1){
                        mLinearLayout1.setVisibility(View.GONE);
                        mLinearLayout2.setVisibility(View.VISIBLE);
                        mLinearLayout3.setVisibility(View.GONE);
                        Intent i2 = new Intent(AddressChoose.this, AddDeliveryAddressActivity.class);
                        i2.putExtra("address", shengStr + " " + shiStr + " ");
                        setResult(1, i2);
                        finish();
                    } else {
                        mLinearLayout1.setVisibility(View.GONE);
                        mLinearLayout2.setVisibility(View.GONE);
                        mLinearLayout3.setVisibility(View.VISIBLE);
                        mListView3.setVisibility(View.VISIBLE);
                        topView3.setText("请选择  县区/其他...");
                    }

                }
            });

            mListView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                 @Override
                 public void onItemClick(AdapterView<?> arg0, View arg1,
                                         int position, long arg3) {
                     String name = qu.get(position);
                     quStr = name;
                     Intent i2 = new Intent(
                             AddressChoose.this,
                             AddDeliveryAddressActivity.class);
                     // quStr is only null if never set; after a district pick this yields e.g. "A
                     // B C".
                     i2.putExtra("address",shengStr + " " + shiStr + " " + (quStr == null ? "":quStr));
                     setResult(1, i2);
                     finish();
                 }
            });

            onBackLinear.setOnClickListener(click);
            if (mProgress != null) {
                mProgress.dismiss();
            }
        }
    }
   
    /**
     * The breadcrumb labels step back: a province label shows panel 1, the city label shows panel
     * 2. The back bar finishes without setResult, so the caller receives a cancelled result and
     * changes nothing.
     */
    View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.my_set_adresschoose_sheng_2:
				mLinearLayout1.setVisibility(View.VISIBLE);
	            mLinearLayout2.setVisibility(View.GONE);
	            mLinearLayout3.setVisibility(View.GONE);
				break;
			case R.id.my_set_adresschoose_sheng_3:
				mLinearLayout1.setVisibility(View.VISIBLE);
	            mLinearLayout2.setVisibility(View.GONE);
	            mLinearLayout3.setVisibility(View.GONE);
				break;
			case R.id.my_set_adresschoose_shi_3:
				mLinearLayout1.setVisibility(View.GONE);
	            mLinearLayout2.setVisibility(View.VISIBLE);
	            mLinearLayout3.setVisibility(View.GONE);
				break;
			case R.id.download_layout1:
				finish();
				break;
			}
		}
	};

}
