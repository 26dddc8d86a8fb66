/*
 * Holds a stored alarm message whose content may contain the placeholders "(addr)" and "(tel)",
 * and renders it in two ways. getContent either fills those placeholders with the current address
 * and the logged-in user's phone or strips them. getSp builds a SpannableString for display,
 * optionally prefixed by a head string and with a keyword range highlighted in color at size 50.
 * The cached sp is shared by both getSp overloads and setSp, so on the non-highlight path
 * whichever call builds it first fixes its text until setSp replaces it.
 */
package org.galdara.cg.db.entity;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import pelrelio.demo.GPSService;

import com.baidu.location.BDLocation;

import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.xutils.db.annotation.Column;
import org.galdara.cg.xutils.db.annotation.Table;

@Table(name = "alarminfo")
public class AlarmInfo extends EntityBase {
	private static final long serialVersionUID = 6000592281935196348L;
	/**
	 * Keyword offsets count into content after "(addr)" and "(tel)" are removed; getSp(head)
	 * shifts them by the head length, and a stop position of 0 turns highlighting off.
	 */
	public int keywordStartPosition = 0;
	public int keywordStopPosition = 0;
	/**消息内容，其中可能包含需要替换的参数(addr)和(tel)*/
	@Column(column = "content")
	private String content;
	/**
	 * 缓存，用于保存带关键字高亮样式的文字信息*/
	private SpannableString sp = null;
	
	/**
	 * Returns the cache as is, so if getSp(head) ran first the result already includes that head.
	 */
	public SpannableString getSp() {
		if(sp == null){
			sp = new SpannableString(content);
		}
		return sp;
	}
	
	/**
	 * Without highlighting the first built value is reused even if a different head is passed
	 * later.
	 */
	public SpannableString getSp(String head) {
        if(sp == null){
        	sp = new SpannableString(head + content);
        }
        // With highlighting the span is rebuilt on every call from the placeholder-free text; e.g.
        // head "A: " (3 chars), start 2, stop 5 colors characters 5 to 8.
        if(keywordStopPosition > 0){
        	sp = new SpannableString(head + content.replace("(addr)", "").replace("(tel)", ""));
        	sp.setSpan(new ForegroundColorSpan(App.getRes().getColor(R.color.quick_alarm_keyword_highlight)),keywordStartPosition + head.length(),keywordStopPosition + head.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(50),keywordStartPosition + head.length(),keywordStopPosition + head.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

	public void setSp(SpannableString sp) {
		this.sp = sp;
	}
	

	public String getContent(boolean isNeedInsert) {
		String return_content = content;
		if(isNeedInsert){
			// The address comes from GPSService's last location; a missing location or address
			// replaces "(addr)" with an empty string.
			BDLocation bdLocation = GPSService.getLocationData();
			if(bdLocation != null && bdLocation.getAddrStr() != null){
				return_content = return_content.replace("(addr)", bdLocation.getAddrStr());
			}else{
				return_content = return_content.replace("(addr)", "");
			}
			// "(tel)" becomes "请联系" plus the phone number only when a user is logged in and has a
			// telephone, otherwise it is removed.
			return_content = return_content.replace("(tel)", (App.logonUser == null ? "" : (App.logonUser.telephone == null ? "" : "请联系" + App.logonUser.telephone)));
		}else{
				// Without insertion both placeholders are simply removed, matching the text
				// getSp(head) highlights.
				return_content = return_content.replace("(addr)", "");
				return_content = return_content.replace("(tel)", "");
		}
		return return_content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
}
