/*
 * Shows the photos at the given file paths as swipeable pages with a dot indicator, and lets the
 * user delete a photo by dragging it upward past half its height. initViewPager builds one
 * ImageView per path, each with a touch listener that feeds moves to a gesture detector but sends
 * the finger-up event straight to that page's MyOnGestureListener. That listener moves the image
 * while dragging and, on release, either snaps it back or deletes the file, removes the path from
 * the shared list, notifies the OnDeleteListener and rebuilds the pager adapter.
 */
package org.galdara.cg.modules.home;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.galdara.cg.App;
import org.galdara.cg.R;
import org.galdara.cg.ui.base.BaseFragment;
import org.galdara.cg.view.viewpagerindicator.CirclePageIndicator;
import org.galdara.cg.view.viewpagerindicator.PageIndicator;
import org.galdara.cg.xutils.view.annotation.event.OnClick;

public class HomePhotoPreview extends BaseFragment {
   
    ViewPagerAdapter mAdapter;
    ViewPager mPager;
    PageIndicator mIndicator;
    
    /**
     * Called by onCancle with the path of each photo that was dragged away.
     */
    private OnDeleteListener mListener;
    
    // 照片预览的数据
    private List<View> views = null;
    
    /**
     * The list passed to the constructor is stored as is, so deletions in onCancle remove entries
     * from that same list.
     */
    private List<String> photoPaths = null; 
    
    public HomePhotoPreview(List<String> photoPaths) {
        this.photoPaths = photoPaths;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = init(inflater, R.layout.home_photo_preview);
        
        // Must run before the adapter is built, because it fills views, which the adapter is
        // handed.
        initViewPager();
        
        mAdapter = new ViewPagerAdapter(views);
        mPager = (ViewPager)view.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        
        return view;
    }

    @OnClick(R.id.back)
    public void back(View v) {
        // All three click handlers do the same thing: drop the "HomePhotoPreview" entry from the
        // app's stack and close this screen.
        App.getInstance().stack.remove("HomePhotoPreview");
        finish();
    }
    
    @OnClick(R.id.re_photo)
    public void ok(View v) {
        App.getInstance().stack.remove("HomePhotoPreview");
        finish();
    }
    
    @OnClick(R.id.delete_photo)
    public void rePhoto(View v) {
        App.getInstance().stack.remove("HomePhotoPreview");
        finish();
    }
    
    private void initViewPager() {
        views = new ArrayList<View>();
        
        // Pages follow the order of photoPaths; each image's tag holds its path so onCancle can
        // tell which file to delete.
        for (String path: photoPaths) {
            ImageView image = new ImageView(getActivity());
            image.setImageBitmap(getImageThumbnail(path));
            
            MyOnGestureListener mListener = new MyOnGestureListener(image);
            // A separate listener, detector and touch listener per image, so each page tracks its
            // own drag offset.
            image.setOnTouchListener(new MyOnTouchListener(new MyGestureDetector(mListener)));
            
            image.setTag(path);
            views.add(image);
        }
    }
    
    /**
     * Decoded at the largest power-of-two reduction that stays at least the screen's width.
     * decodeFile returns null for an unreadable path, and that page then shows no image.
     */
    public static Bitmap getImageThumbnail(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight without
        // allocating pixels.
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        // Example: a 4000-pixel-wide photo on a 1080-pixel screen gives 4000/1080 = 3,
        // highestOneBit(3) = 2, so it decodes at 2000 wide; a photo narrower than the screen gives
        // 0, which max raises to 1, full size.
        options.inSampleSize = Math.max(1, Integer.highestOneBit(options.outWidth / Resources.getSystem().getDisplayMetrics().widthPixels));
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        return bitmap;
    }
    
    public void setOnDeleteListener(OnDeleteListener listener) {
        this.mListener = listener;
    }
    
    public interface OnDeleteListener {
        void onDelete(String path);
    }

    public class MyOnGestureListener implements GestureDetector.OnGestureListener {

        /**
         * Last upward displacement in pixels, zero or negative; read by onCancle on release.
         */
        float offset = 0;
        public View view;

        public MyOnGestureListener(View view) {
            this.view = view;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes the detector report this gesture, so the touch listener keeps
            // receiving the move events that follow.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // 如果 距离小于0的话说明是向上滑动的
            if ((e2.getRawY() - e1.getRawY()) < 0) {
                // The offset is measured from the down event's raw screen position, not from the
                // previous move, so the image follows the finger; a move that ends below the start
                // leaves the last upward offset in place.
                offset = e2.getRawY() - e1.getRawY();
                view.setY(offset);
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return true;
        }

        public boolean onCancle(MotionEvent e1) {
            // Example: an 800-pixel-tall image has a threshold of 400, so releasing after a
            // 450-pixel upward drag deletes it, while releasing after 300 snaps it back.
            float threshold = view.getHeight() * 0.5f;

            if (threshold < Math.abs(offset)) {
                // 从adapter里面删除 , 并且把当前的viewpage偏移值设置为0
                String path = (String) view.getTag();
                if (photoPaths != null && !photoPaths.isEmpty()) {
                    photoPaths.remove(path);
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }

                    mListener.onDelete(path);
                }
                
                // Pushes the released image down by its own height before the adapter is replaced.
                view.setY(view.getHeight());
                
                views.remove(view);
                // A new adapter is set rather than only changing the list, and the pager jumps
                // back to the first page.
                mAdapter = new ViewPagerAdapter(views);
                mPager.setAdapter(mAdapter);
                mPager.setCurrentItem(0);
            } else {
                view.setY(0);
            }
            // This value becomes the touch listener's result for the finger-up event.
            return false;
        }

    }

    public class MyGestureDetector extends GestureDetector {

        private OnGestureListener listener = null;


        /**
         * GestureDetector offers no way to read its listener back, so this getter lets
         * MyOnTouchListener reach onCancle.
         */
        public OnGestureListener getMyListener() {
            return listener;
        }

        public MyGestureDetector(OnGestureListener listener) {
            super(listener);
            this.listener = listener;
        }

    }

    public class MyOnTouchListener implements View.OnTouchListener {

        MyGestureDetector mDetector;
        public MyOnTouchListener(MyGestureDetector detector) {
            super();
            this.mDetector = detector;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int Action = event.getAction();

            boolean consum = false;

            // Finger-up never reaches the detector; onCancle alone decides between snapping back
            // and deleting.
            if (MotionEvent.ACTION_UP == Action) {
                MyOnGestureListener mListener = (MyOnGestureListener) mDetector.getMyListener();
                consum = mListener.onCancle(event);

            } else {
                // Down and move events go to the detector, which turns moves into onScroll calls.
                consum = mDetector.onTouchEvent(event);
            }

            return consum;
        }

    }
}
