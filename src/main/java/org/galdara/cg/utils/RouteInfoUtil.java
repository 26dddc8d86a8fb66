/*
 * Parses the instruction text of Baidu transit route steps with regular expressions and adds
 * walking meters, line names, stop names and stop counts to the public fields. getTransitInfo and
 * getEntranceExitInfo both run exp_1 and exp_2 over every step without clearing the fields, so
 * totals grow across calls on one instance. getEntranceExitInfo then pairs the deduplicated line
 * and stop lists, in step order, with step entrance coordinates. getTransitDetail builds its lines
 * straight from each step and leaves the fields untouched.
 */
package org.galdara.cg.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galdara.cg.modules.home.shark.RouteInfo;

public class RouteInfoUtil {
	/**
	 * Group 1 is the walking distance in meters and group 2 the stop walked to; a stop of 终点 means
	 * the walk ends the route.
	 */
	private final String expression_1 = "步行(.+)米,到达(.+)站";
	/**
	 * Group 1 is the line name, group 2 the number of stops ridden, group 3 the stop where the
	 * ride ends.
	 */
	private final String expression_2 = "乘坐(.+),经过(.+)站,到达(.+)站";
	private final String expression_3 = "步行(.+)米,到达终点站";
	private final String expression_4 = "在(.+)下车 到(.+) 换乘";

	// 乘坐公交线路名称
	public List<String> busNames = new ArrayList<String>();
	// 站名
	public List<String> stationName = new ArrayList<String>();
	// 总的乘坐公交站数
	public int stepCount;
	// 步行距离
	public int walkStep;

	public class nodeInfo {
		public String text;
		public LatLng latLng;

		public nodeInfo(String text, LatLng latLng) {
			super();
			this.text = text;
			this.latLng = latLng;
		}
	}

	/**
	 * 分析格式为： 步行300米，到达行川路口站 类型的字符串
	 * 
	 * */
	public void exp_1(String str) {
		// Each match adds its distance to walkStep and its stop to stationName, e.g.
		// 步行300米,到达行川路口站 adds 300 and 行川路口. A non-integer distance throws, is swallowed, and
		// leaves that stop unrecorded.
		Pattern p = Pattern.compile(expression_1);
		Matcher m = p.matcher(str);

		try {
			while (m.find()) {
				if (m.group(1) != null) {
					walkStep += Integer.valueOf(m.group(1));
				}
				if (m.group(2) != null && !m.group(2).equals("终点")) {
					stationName.add(m.group(2));
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Returns the arrival stop of the last ride match in str, or null when str describes no ride.
	 */
	public String getRemoteTranser(String str) {
		String remotetranser = null;
		Pattern p = Pattern.compile(expression_2);
		Matcher m = p.matcher(str);

		try {
			while (m.find()) {
				if (m.group(3) != null) {
					remotetranser = m.group(3);
				}
			}
		} catch (Exception e) {
			return remotetranser;
		}
		return remotetranser;
	}

	/**
	 * Returns the stop of the last walk match in str, which can be 终点, or null when there is none.
	 */
	public String getRemoteTranserTo(String str) {
		String remotetranser = null;
		Pattern p = Pattern.compile(expression_1);
		Matcher m = p.matcher(str);

		try {
			while (m.find()) {
				if (m.group(2) != null) {
					remotetranser = m.group(2);
				}
			}
		} catch (Exception e) {
			return remotetranser;
		}
		return remotetranser;
	}

	/**
	 * 分析格式为： 乘坐349A,经过3站,到达公益路站 类型的字符串
	 * 
	 * */
	public void exp_2(String str) {
		// For 乘坐349A,经过3站,到达公益路站 this adds 349A, 3 and 公益路. A non-numeric count throws after the
		// line name is stored, so that arrival stop is lost.
		Pattern p = Pattern.compile(expression_2);
		Matcher m = p.matcher(str);

		try {
			while (m.find()) {
				// 获取乘坐公交线路名字
				if (m.group(1) != null) {
					busNames.add(m.group(1));
				} // 获取经过公交站数
				if (m.group(2) != null) {
					stepCount += Integer.valueOf(m.group(2));
				}
				// 获取到达的公交站名
				if (m.group(3) != null) {
					stationName.add(m.group(3));
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 步行数据正则表达式匹配
	 * 
	 * */
	public boolean isMatchExp_1(String str) {
		// 步行(.+)米,到达(.+)站
		Pattern p = Pattern.compile(expression_1);
		Matcher m = p.matcher(str);
		return m.find();
	}

	/**
	 * 乘坐公交步数正则表达式匹配
	 * 
	 * */
	public boolean isMatchExp_2(String str) {
		// 乘坐(.+),经过(.+)站,到达(.+)站
		Pattern p = Pattern.compile(expression_2);
		Matcher m = p.matcher(str);
		return m.find();
	}

	/**
	 * 步行到达终点
	 * 
	 * */
	public boolean isMatchExp_3(String str) {
		// 步行(.+)米,到达终点站
		Pattern p = Pattern.compile(expression_3);
		Matcher m = p.matcher(str);
		return m.find();
	}

	/**
	 * 删除重复元素
	 * 
	 * */
	public static List<String> removeDuplicate(List<String> list) {
		// 借助集合的特性去除重复元素
		LinkedHashSet<String> set = new LinkedHashSet<String>(list);
		// 清空原集合中的数据
		list.clear();
		// 添加无重复数据
		list.addAll(set);
		// Returns the list it was given, deduplicated in first-seen order, e.g. [A, B, A] becomes
		// [A, B]; passing a field dedupes the field itself.
		return list;
	}

	/**
	 * 获取乘坐公交名
	 * 
	 * */
	public List<String> getBusNames() {
		return removeDuplicate(busNames);
	}

	/**
	 * 获取经过的站名
	 * 
	 * */
	public List<String> getStationName() {
		return removeDuplicate(stationName);
	}

	/**
	 * Fills RouteInfo from the accumulated fields; busNames is joined here without deduplication,
	 * e.g. 349A and 地铁1号线 give 349A → 地铁1号线.
	 */
	public RouteInfo getTransitInfo(TransitRouteLine line) {
		RouteInfo info = new RouteInfo();
		// 获取所有路线步骤
		List<TransitStep> steps = line.getAllStep();
		for (TransitStep step : steps) {
			String str = step.getInstructions();
			// 对步行步数进行提取
			exp_1(str);
			// 公交名称和乘坐公交的站数提取
			exp_2(str);
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < busNames.size(); i++) {
			if (i == 0) {
				buffer.append(busNames.get(i));
			} else {
				buffer.append(" → " + busNames.get(i));
			}
		}
		info.transitRouteNmae = buffer.toString();
		info.distance = String.valueOf(walkStep);
		info.duration = line.getDuration();
		info.stationCount = stepCount;
		return info;
	}

	/**
	 * 获取进入和换乘的点坐标
	 * 
	 * */
	public List<nodeInfo> getEntranceExitInfo(RouteLine line) {
		List<nodeInfo> latLng = new ArrayList<nodeInfo>();
		List<Object> steps = line.getAllStep();
		for (int i = 0; i < steps.size(); i++) {

			Object obj = steps.get(i);
			TransitStep ts2 = (TransitStep) obj;
			String str = ts2.getInstructions();
			// 对步行步数进行提取
			exp_1(str);
			// 公交名称和乘坐公交的站数提取
			exp_2(str);
		}

		// These are the same list objects as the fields, since removeDuplicate returns its
		// argument, so the removal below also changes stationName.
		List<String> stations = getStationName();
		List<String> busNames = getBusNames();
		int busIndex = 0;
		int stationIndex = 0;
		for (int i = 0; i < steps.size(); i++) {
			StringBuffer buffer = new StringBuffer();
			Object obj = steps.get(i);
			TransitStep ts2 = (TransitStep) obj;
			// 对于站点显示的提取是关键：
			// 这里是总的步骤数量，所以站点并没有包含进去，
			// 但是由于是按照顺序排列的元素，所以可以同时对比station和busNmae，
			// 通过匹配正则表达式，添加站名
			// 此处添加上车站点
			if (isMatchExp_2(ts2.getInstructions())) {
				buffer.append(busNames.get(busIndex) + "\n");
				buffer.append(stations.get(stationIndex) + "站  上车");
				// Indexes stop at the last element, so the final alighting marker reuses the last
				// line and stop.
				if (busIndex != busNames.size() - 1) {
					busIndex++;
				}
				if (stationIndex != stations.size() - 1) {
					stationIndex++;
				}
			} else if (isMatchExp_3(ts2.getInstructions())) {
				// 添加下车站点
				buffer.append(busNames.get(busIndex) + "\n");
				buffer.append(stations.get(stationIndex) + "站  下车");
				if (busIndex != busNames.size() - 1) {
					busIndex++;
				}
				if (stationIndex != stations.size() - 1) {
					stationIndex++;
				}
			} else if (i != 0 && isMatchExp_1(ts2.getInstructions())) {
				// A walk after a ride that heads somewhere other than the ride's arrival stop
				// drops that stop, so the next boarding marker shows the walked-to stop; such
				// walks get no marker.
				String str = getRemoteTranserTo(ts2.getInstructions());
				Object obj2 = steps.get(i-1);
				TransitStep ts3 = (TransitStep) obj2;
				String str2=getRemoteTranser(ts3.getInstructions());
				boolean bool=str.equals(str2);
				if(!bool)
					stations.remove(str2);
				continue;
			} else
				continue;

			String text = buffer.toString();
			nodeInfo info = new nodeInfo(text, ts2.getEntrace().getLocation());
			latLng.add(info);
		}

		return latLng;

	}

	/**
	 * A walk gives 步行N米 and then its boarding stop with 上车, or, when the walk goes to 终点, the loop
	 * stops; a ride gives line@count站 and its stop with 下车, e.g. 349A@3站 and 公益路站 下车.
	 */
	public ArrayList<String> getTransitDetail(RouteLine line) {
		ArrayList<String> mResult = new ArrayList<>();
		// 对于无实际意义的最后一步过滤掉
		List<Object> dataList = line.getAllStep();
		for (int i = 0; i < dataList.size(); i++) {
			Object obj = dataList.get(i);
			TransitStep ts2 = (TransitStep) obj;
			Pattern p = Pattern.compile(expression_1);
			Matcher m = p.matcher(ts2.getInstructions());
			if (m.find()) {
				mResult.add("步行" + m.group(1) + "米");
				if (m.group(2).equals("终点")) {
					// 距离终点站最后一步走
					break;
				} else {
					mResult.add(m.group(2) + "站 上车");
				}
			} else {
				if (ts2.getInstructions().contains("换乘")) {
					mResult.add(ts2.getInstructions());
				}

				p = Pattern.compile(expression_2);
				m = p.matcher(ts2.getInstructions());
				if (m.find()) {
					mResult.add(m.group(1) + "@" + m.group(2) + "站");
					mResult.add(m.group(3) + "站 下车");
				}
			}
		}
		return mResult;

	}
}
