package org.galdara.cg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class CustomGridView extends GridView {
	
	private boolean flag;
	private OnTouchBlankPositionListener mTouchBlankPosListener;
	private float mTouchX ; 
	private float mTouchY ; 
	
	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGridView(Context context) {
		super(context);
	}
	
	@Override
	public void setHorizontalSpacing(int horizontalSpacing) {
		super.setHorizontalSpacing(horizontalSpacing);
		// Forces a new layout pass so the changed spacing shows immediately.
		requestLayout();
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// Blank-area tracking runs only while a listener is registered. Otherwise the event goes
		// straight to GridView.
		if(mTouchBlankPosListener != null) {
			if(!isEnabled()) {
	            // A disabled view that is clickable still consumes the touch
	            // events, it just doesn't respond to them.
	            return isClickable() || isLongClickable();
	        }
			
			int action = event.getActionMasked() ;
			float x = event.getX() ;
			float y = event.getY() ;
			
			// Blank means no item lies under the touch point, including gaps between cells and
			// space after the last item.
			boolean isBlankPos = (pointToPosition((int)x , (int)y) == INVALID_POSITION) ; 
			
			if(isBlankPos)
			{
				switch (action) { 
				case MotionEvent.ACTION_DOWN :
					mTouchX = x ;
					mTouchY = y ;
					// Set by a DOWN on a blank area and cleared only by an UP on a blank area.
					flag = true ;
					break ;
				case MotionEvent.ACTION_UP :
					mTouchX = 0 ;
					mTouchY = 0 ;
					if (flag) {
						mTouchBlankPosListener.onTouchBlank(event);
					}
					flag = false ;
					break ;
				}
			}
		}
		// The event always reaches GridView afterwards, so item presses keep their normal
		// handling.
		return super.onTouchEvent(event) ; 
    }
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every ACTION_MOVE is consumed here without being dispatched, so neither the grid nor its
		// children ever receive drag movement.
		if(ev.getAction() == MotionEvent.ACTION_MOVE)
			return true ;
		else
			return super.dispatchTouchEvent(ev) ;
	}
	
	/**
	 * Register a callback to be invoked when a touch on a blank area of this grid is released.
	 * @param listener the listener to attach to this view
	 */
	public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
		mTouchBlankPosListener = listener;
	}
	
	/**
	 * Interface definition for a callback to be invoked when a touch that
	 * started on a blank area of the grid is released there.
	 */
	public interface OnTouchBlankPositionListener {
		/**
		 * Called when a touch on a blank area of the grid is released.
		 *
		 * @param event The MotionEvent object containing full information about
		 *        the event.
		 */
		void onTouchBlank(MotionEvent event) ;
	}
}
