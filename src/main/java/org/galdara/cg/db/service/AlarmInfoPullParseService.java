/*
 * Streams an XML document with a pull parser and builds one AlarmInfo per alarminfo element. The
 * element's first attribute becomes its id. The text of a nested content element is stored as
 * plain text and, when braces mark a keyword, as a SpannableString that colours and enlarges it.
 * Entries join the list in document order when their closing tag is reached.
 */
package org.galdara.cg.db.service;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.db.entity.AlarmInfo;
import org.xmlpull.v1.XmlPullParser;

public class AlarmInfoPullParseService {

	/**
	 * A first attribute that is not a number makes Long.parseLong throw, and the exception leaves
	 * the method without returning a partial list.
	 */
	public static List<AlarmInfo> getAlarmInfos(InputStream is) throws Exception {
		List<AlarmInfo> alarmInfos = null;
		AlarmInfo alarmInfo = null;
		// 获得pull解析器对象
		XmlPullParser parser = Xml.newPullParser();
		// 指定解析的文件和编码格式
		parser.setInput(is, "UTF-8");

		int eventType = parser.getEventType(); // 获得事件类型

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				alarmInfos = new ArrayList<AlarmInfo>(); // 初始化alarmInfos集合
				break;
			case XmlPullParser.START_TAG: // 开始元素事件
				String name = parser.getName();
				if ("alarminfo".equals(name)) {
					alarmInfo = new AlarmInfo();
					String idstr = parser.getAttributeValue(0);
					alarmInfo.setId(Long.parseLong(idstr));
				}
				// The null check skips content elements that sit outside an alarminfo element.
				if (alarmInfo != null && "content".equals(name)) {
					String content = parser.nextText();
					String content2 = content.replace("(addr)", "").replace("(tel)", "");
					// 关键字位置：结束位置减一，抵消随后去掉的"{"
					int start = content2.indexOf("{"), stop=content2.indexOf("}")-1;
					// Example: for "Call {police} now", start is 5 and stop is 12 - 1 = 11, so
					// once the braces are removed the span [5, 11) covers exactly "police". With
					// no braces, start is -1 and no span is set.
					alarmInfo.keywordStartPosition = start;
					alarmInfo.keywordStopPosition = stop;
					content = content.replace("{", "").replace("}", "");
					content2 = content2.replace("{", "").replace("}", "");
					// The stored content keeps the (addr) and (tel) markers, while the keyword
					// indices and the span refer to content2, from which they were stripped.
					alarmInfo.setContent(content);
					if(start>=0&&stop>=0){
						SpannableString sp = new SpannableString(content2);
						// 设置字体颜色
						sp.setSpan(
								new ForegroundColorSpan(App.getRes()
										.getColor(R.color.quick_alarm_keyword_highlight)), start, stop,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						sp.setSpan(new AbsoluteSizeSpan(50), start, stop, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						alarmInfo.setSp(sp);
					}
				}
				break;

			case XmlPullParser.END_TAG: // 结束元素事件
				if ("alarminfo".equals(parser.getName())) {
					alarmInfos.add(alarmInfo);
					alarmInfo = null;
				}
				break;
			}
			eventType = parser.next();
		}
		return alarmInfos;
	}
}
