package org.galdara.cg.view.recordview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.galdara.cg.R;

/**
 * This class draws a level image that changes with the recorder's amplitude.
 * 
 */
public class AudioView extends View {

    /** Animation interval */
    static final long ANIMATION_INTERVAL = 70;

    // Rendering Management variables
    private RecordHelper mediaRecoder;
    private Bitmap recordImage;

    /**
     * Constructor.
     * 
     * @param context The context
     */
    public AudioView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Constructor.
     * 
     * @param context The context
     * @param attrs Attributes of this class
     */
    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Initialization.
     * 
     * @param context The context
     */
    void init(Context context) {

    }

    /**
     * Set the recorder whose amplitude is displayed.
     * 
     * @param mediaRecorder mediaRecorder
     */
    public void setRecorder(RecordHelper mediaRecorder) {
        mediaRecoder = mediaRecorder;

        // Update this view at the beginning 
        invalidate();
    }

    /**
     * When onDraw is called, update all UI components according each status.
     * 
     * @param canvas The canvas to be used to draw
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
    	
        super.onDraw(canvas);
        Paint mForePaint = new Paint();
        
        // With no recorder the volume is 0, which gives comp0, and no redraw is scheduled.
        int currentVolume = mediaRecoder != null ? mediaRecoder.getMaxAmplitude() : 0;
        int currentLevel = 0;
        // Each decade is scaled to 0..10. For example 55, 550 and 5500 all give 5, and 99999 gives
        // 9. Exactly 100, 1000 or 10000 give 10. Negatives down to -9999 give 0.
        if (currentVolume >= 0 && currentVolume <= 100)
            currentLevel = currentVolume / 10;
        else if (currentVolume > 100 && currentVolume <= 1000)
            currentLevel = currentVolume / 100;
        else if (currentVolume > 1000 && currentVolume <= 10000)
            currentLevel = currentVolume / 1000;
        else
            currentLevel = currentVolume / 10000;
        
    
        // Levels 1-2, 3-4, 5-6 and 7-8 share an image. 0 gives comp0, and 9 or above gives comp5.
        if (currentLevel == 0)  {
        	// The bitmap is decoded again on every draw, about every 70 ms while recording.
        	recordImage = BitmapFactory.decodeResource(getResources(), R.drawable.comp0);
        } else if (currentLevel >= 1 && currentLevel <= 2) {
        	recordImage = BitmapFactory.decodeResource(getResources(), R.drawable.comp1);
        } else if (currentLevel >= 3 && currentLevel <= 4) {
        	recordImage = BitmapFactory.decodeResource(getResources(), R.drawable.comp2);
        } else if (currentLevel >= 5 && currentLevel <= 6) {
        	recordImage = BitmapFactory.decodeResource(getResources(), R.drawable.comp3);
        } else if (currentLevel >= 7 && currentLevel <= 8) {
        	recordImage = BitmapFactory.decodeResource(getResources(), R.drawable.comp4);
        } else {
        	recordImage = BitmapFactory.decodeResource(getResources(), R.drawable.comp5);
        }
    
        // Centres the image. If it is larger than the view, the offset goes negative and the edges
        // are clipped.
        int centerX = (getWidth() - recordImage.getWidth()) / 2;
        int centerY = (getHeight() - recordImage.getHeight()) / 2;
        canvas.drawBitmap(recordImage, centerX, centerY, mForePaint);
        
        // Redraws every ANIMATION_INTERVAL ms while a recorder is set. After setRecorder(null) the
        // loop ends at the next draw.
        if (mediaRecoder != null) {
            // Recall an invalidate operation with setting interval
            postInvalidateDelayed(ANIMATION_INTERVAL);
        }
    }
}
