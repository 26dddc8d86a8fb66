package org.galdara.cg.view.wheelview;

/**
 * Told when a wheelview.WheelView's current item changes.
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
