/*
 * Callbacks for drag offsets, fling start position and velocity, and scaling by a factor.
 */
package org.galdara.cg.utils.imageViewPager.gesture;

/**
 *  手势监听者接口
 */
public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float fx, float fy);
}
