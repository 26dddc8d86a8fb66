/*
 * Supplies alarm messages from two sources: the alarminfo.xml resource, parsed by
 * AlarmInfoPullParseService, and the AlarmInfo rows stored in the per-account database. Both
 * methods return null when reading fails.
 */
package org.galdara.cg.db.dao;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.List;

import org.galdara.cg.db.entity.AlarmInfo;
import org.galdara.cg.db.service.AlarmInfoPullParseService;
import org.galdara.cg.xutils.db.sqlite.Selector;
import org.galdara.cg.xutils.exception.DbException;

/**
 * 读取预警信息
 */
public class AlarmInfoDao extends BaseDao{
	
	private String TAG = "AlarmInfoDao";
	
	private Context context = null;
	public AlarmInfoDao(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * 获取xml配置文件中的默认预警消息
	 * @return 预警消息列表，解析失败时为null
	 * @throws Exception
	 */
	public List<AlarmInfo> getDefaultAlarmInfos()throws Exception{
		// The file is looked up on the class loader's resource path, not in the Android assets.
		InputStream is = getClass().getClassLoader().getResourceAsStream("alarminfo.xml") ;
		AlarmInfoPullParseService service = new AlarmInfoPullParseService();
		List<AlarmInfo> ais = null;
        try {  
        	ais = service.getAlarmInfos(is);  
        } catch (Exception e) {
        	e.printStackTrace();
		}
        // Each parsed message is logged through getContent(false) before the list is returned.
        if(ais!=null){
	        for(int i = 0;i<ais.size();i++){
	        	Log.d(TAG, ais.get(i).getContent(false));
	        }
        }
        return ais;
	}
	
	/**
	 * 获取本地持久化的预警信息
	 * @return 预警消息列表
	 * @throws Exception
	 */
	public List<AlarmInfo> getDbAlarmInfos()throws Exception{
		List<AlarmInfo> aAlarmInfos = null;
		try {			
			// A DbException is printed and leaves the result null.
			aAlarmInfos = findAll(Selector.from(AlarmInfo.class));
		} catch (DbException e) {			
			e.printStackTrace();
		}
		return aAlarmInfos;
	}
	
}
