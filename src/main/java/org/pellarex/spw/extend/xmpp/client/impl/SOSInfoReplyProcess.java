/*
 * Turns an incoming message whose JSON holds an "info" object into an SOSReply and opens
 * DialogActivityReply to show it. process parses the text and copies the title and the accepting
 * user's name as they are. Each numeric field is set only when StringUtil accepts its text as a
 * number, so a missing or malformed value leaves the entity's default in place. The reply reaches
 * the activity as the intent extra "broadcast.sos.reply.bean". No Bundle is ever built, so the
 * method returns null.
 */
package org.pellarex.spw.extend.xmpp.client.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.pellarex.spw.extend.xmpp.client.inteface.DataProcessingInterface;
import org.pellarex.spw.extend.xmpp.client.inteface.MessageAnalysis;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.db.entity.SOSReply;
import org.galdara.cg.modules.home.shark.DialogActivityReply;
import org.galdara.cg.utils.StringUtil;

public class SOSInfoReplyProcess implements DataProcessingInterface {
	private final String TAG = SOSInfoReplyProcess.class.getSimpleName();
	/**
	 * Holds the most recently parsed reply; each call to process replaces it.
	 */
	private SOSReply sosReply = null;
	
	@Override
	public Bundle process(MessageAnalysis.MessageType type, String data,
			Context context) {
		
		Bundle bundle =null;
		
		Log.d(TAG, data);
	    
	   
	    try {
			JSONObject joRegisterPeople=new JSONObject(data);
			
			sosReply=new SOSReply();
         	
			// optString yields an empty string for an absent key, so a missing title or name is
			// stored as empty text.
			sosReply.title=joRegisterPeople.optJSONObject("info").optString("title");
			sosReply.acceptUserName=joRegisterPeople.optJSONObject("info").optString("acceptUserName");
			
			
             
			String temp=joRegisterPeople.optJSONObject("info").optString("log");
			// The text is parsed only when StringUtil.isDouble accepts it, so parseDouble is not
			// reached with text that function rejects.
			if(StringUtil.isDouble(temp)){
				sosReply.log=Double.parseDouble(temp);
			}
			
			temp=joRegisterPeople.optJSONObject("info").optString("lat");
			if(StringUtil.isDouble(temp)){
				sosReply.lat=Double.parseDouble(temp);
			}
			
			temp=joRegisterPeople.optJSONObject("info").optString("serverId");
			if(StringUtil.isNumber(temp)){
				sosReply.serverId=Long.parseLong(temp);
			}

			temp=joRegisterPeople.optJSONObject("info").optString("user_serverId");
			if(StringUtil.isNumber(temp)){
				sosReply.user_serverId=Long.parseLong(temp);
			}


			temp=joRegisterPeople.optJSONObject("info").optString("acceptRescueUserId");
			if(StringUtil.isNumber(temp)){
				sosReply.acceptRescueUserId=Long.parseLong(temp);
			}


			temp=joRegisterPeople.optJSONObject("info").optString("acceptTime");
			if(StringUtil.isNumber(temp)){
				sosReply.acceptTime=Long.parseLong(temp);
			}

			Intent intent = new Intent();
			intent.putExtra("broadcast.sos.reply.bean", sosReply);
			intent.setClass(App.getContext(), DialogActivityReply.class);
			// The activity is started from the application context rather than from an activity,
			// which Android only allows with FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			App.getContext().startActivity(intent);

			
		} catch (JSONException e) {
			// When the data is not valid JSON, the stack trace is printed, no dialog opens, and
			// null is still returned.
			e.printStackTrace();
		}
	    
		return bundle;
	}
}
