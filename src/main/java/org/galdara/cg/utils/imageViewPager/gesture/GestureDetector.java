/*
 * Contract for a detector that takes touch events and reports recognized gestures to a registered
 * OnGestureListener.
 */
package org.galdara.cg.utils.imageViewPager.gesture;

import android.view.MotionEvent;

/**
 *  手势探测器
 */
public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
