/*
 * Loads region data from seven bundled asset files into the AddressData table. initDataBase reads
 * each file through getAssetString and parses it as a JSON array of objects with code, name and
 * superior. Each file's rows are then saved in one batch with transactions allowed.
 */
package org.galdara.cg.db.dao;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.db.entity.AddressData;
import org.galdara.cg.xutils.exception.DbException;

public class AddressDataDao extends BaseDao {
	
	/**
	 * Asset names, read in this order by initDataBase. Each must hold a JSON array preceded by one
	 * extra character.
	 */
	private String[] txt = {"city1.txt","city2.txt","city3.txt","city4.txt","city5.txt","city6.txt","city7.txt"};
	private Context context;
	  
	 public AddressDataDao(Context context) {
		  super(context);
		  this.context = context;
	 }
		
	/**
	 * 初始化城市信息数据库表,这里存入了sdcard中的数据库
	 */
	public void initDataBase() throws DbException{
		for(int i=0;i<txt.length;i++){
			String result = AddressDataDao.getAssetString(txt[i], context);
			//去掉首字符得到正确的JSON
			try {
				// The first character of the file text is dropped before parsing.
				result = result.substring(1);
				JSONArray job = new JSONArray(result);
				
				openTransaction();
				List<AddressData> datas = new ArrayList<AddressData>();
				for(int j=0;j<job.length();j++){
					JSONObject temp = job.getJSONObject(j);
					AddressData data = new AddressData();
					data.setCode(temp.getString("code"));
					data.setName(temp.getString("name"));
					data.setSuperior(temp.getString("superior"));
					datas.add(data);
				}
				// A DbException here propagates out and stops the remaining files. A JSONException
				// is printed and the loop goes on with the next file.
				saveAll(datas);
				closeTransaction();
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
		}
	}
    /**
     * Reads an asset as UTF-8 text, appending a newline after every line including the last. On an
     * IOException it prints the trace and returns an empty string; the reader is closed in every
     * case.
     */
    public static String getAssetString(String asset, Context context) {
    	BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(context.getAssets().open(asset), "utf-8"));
            StringBuilder out = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                out.append(line).append("\n");
            }
            return out.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
}
