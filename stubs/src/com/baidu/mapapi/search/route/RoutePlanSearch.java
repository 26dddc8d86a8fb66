// Stand-in for the Baidu route planning service: plans a simple line itself from the two points.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Answers each search with one line that runs from the start along its latitude to the end's longitude,
 * then to the end. The length comes from DistanceUtil, the duration from the mode's speed; points
 * closer than 100 m give ST_EN_TOO_NEAR. Results reach the listener on the main looper.
 */
public class RoutePlanSearch {
	private static final double TOO_NEAR = 100, DRIVE_SPEED = 30 / 3.6, WALK_SPEED = 1.2, BUS_SPEED = 20 / 3.6;

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;
	private boolean destroyed;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public void drivingSearch(DrivingRoutePlanOption option) {
		List<LatLng> v = corners(option.from.location, option.to.location);
		DrivingRouteResult result = new DrivingRouteResult(tooNear(v) ? null : new DrivingRouteLine(
				steps(v, "行驶", DrivingRouteLine.DrivingStep::new), (int) Math.round(length(v)), (int) Math.round(length(v) / DRIVE_SPEED)));
		deliver(() -> listener.onGetDrivingRouteResult(result));
	}

	public void walkingSearch(WalkingRoutePlanOption option) {
		List<LatLng> v = corners(option.from.location, option.to.location);
		WalkingRouteResult result = new WalkingRouteResult(tooNear(v) ? null : new WalkingRouteLine(
				steps(v, "步行", WalkingRouteLine.WalkingStep::new), (int) Math.round(length(v)), (int) Math.round(length(v) / WALK_SPEED)));
		deliver(() -> listener.onGetWalkingRouteResult(result));
	}

	/** A walk to a stop, one bus ride (a stop every 800 m) and a walk from the last stop to the end. */
	public void transitSearch(TransitRoutePlanOption option) {
		List<LatLng> v = corners(option.from.location, option.to.location);
		TransitRouteLine line = null;
		if (!tooNear(v)) {
			double len = length(v), walk = Math.min(300, len / 10);
			LatLng on = along(v, walk), off = along(v, len - walk);
			long w = Math.round(walk);
			long stops = Math.max(1, Math.round((len - 2 * walk) / 800));
			List<TransitRouteLine.TransitStep> steps = Arrays.asList(
					new TransitRouteLine.TransitStep("步行" + w + "米,到达起点路口站", node(v.get(0)), node(on)),
					new TransitRouteLine.TransitStep("乘坐1路,经过" + stops + "站,到达终点路口站", node(on), node(off)),
					new TransitRouteLine.TransitStep("步行" + w + "米,到达终点站", node(off), node(v.get(v.size() - 1))));
			line = new TransitRouteLine(steps, (int) Math.round(len),
					(int) Math.round(2 * walk / WALK_SPEED + (len - 2 * walk) / BUS_SPEED));
		}
		TransitRouteResult result = new TransitRouteResult(line);
		deliver(() -> listener.onGetTransitRouteResult(result));
	}

	/** No result is delivered after this. */
	public void destroy() {
		destroyed = true;
	}

	private void deliver(final Runnable call) {
		main.post(() -> {
			if (!destroyed && listener != null) {
				call.run();
			}
		});
	}

	private interface Step<S> {
		S make(String instructions, RouteNode entrance, RouteNode exit);
	}

	/** One step per leg of v. */
	private static <S> List<S> steps(List<LatLng> v, String verb, Step<S> step) {
		List<S> steps = new ArrayList<S>();
		for (int i = 0; i + 1 < v.size(); i++) {
			steps.add(step.make(leg(v, i, verb), node(v.get(i)), node(v.get(i + 1))));
		}
		return steps;
	}

	private static boolean tooNear(List<LatLng> v) {
		return DistanceUtil.getDistance(v.get(0), v.get(v.size() - 1)) < TOO_NEAR;
	}

	private static RouteNode node(LatLng p) {
		return new RouteNode(p);
	}

	/** Start, the corner (when it is not at either end) and end. */
	private static List<LatLng> corners(LatLng st, LatLng en) {
		LatLng corner = new LatLng(st.latitude, en.longitude);
		if (DistanceUtil.getDistance(st, corner) < 1 || DistanceUtil.getDistance(corner, en) < 1) {
			return Arrays.asList(st, en);
		}
		return Arrays.asList(st, corner, en);
	}

	private static double length(List<LatLng> v) {
		double len = 0;
		for (int i = 0; i + 1 < v.size(); i++) {
			len += DistanceUtil.getDistance(v.get(i), v.get(i + 1));
		}
		return len;
	}

	/** The point s metres along the line. */
	private static LatLng along(List<LatLng> v, double s) {
		for (int i = 0; i + 1 < v.size(); i++) {
			LatLng a = v.get(i), b = v.get(i + 1);
			double d = DistanceUtil.getDistance(a, b);
			if (s <= d || i + 2 == v.size()) {
				double f = Math.min(1, s / d);
				return new LatLng(a.latitude + f * (b.latitude - a.latitude),
						a.longitude + f * (b.longitude - a.longitude));
			}
			s -= d;
		}
		return v.get(v.size() - 1);
	}

	/** For example "从起点向东行驶800米", then "左转,向北行驶1200米,到达终点". */
	private static String leg(List<LatLng> v, int i, String verb) {
		LatLng a = v.get(i), b = v.get(i + 1), st = v.get(0), en = v.get(v.size() - 1);
		String dir = Math.abs(b.latitude - a.latitude) < Math.abs(b.longitude - a.longitude)
				? (b.longitude > a.longitude ? "东" : "西") : (b.latitude > a.latitude ? "北" : "南");
		String turn = (en.longitude > st.longitude) == (en.latitude > st.latitude) ? "左转," : "右转,";
		return (i == 0 ? "从起点" : turn) + "向" + dir + verb + Math.round(DistanceUtil.getDistance(a, b)) + "米"
				+ (i + 2 == v.size() ? ",到达终点" : "");
	}
}
