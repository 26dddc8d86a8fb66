/*
 * Each page is made by newInstance, which puts the URL in the fragment's arguments so that it
 * survives recreation. onCreateView reads it back and Glide loads it into the image, tied to this
 * fragment's lifecycle. A tap goes to the callback set by setClickCallBack, if there is one.
 */
package org.galdara.cg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * One page of ImagePagerActivity: shows the image at a URL (file:// or http) and reports taps.
 */
public class ImageDetailFragment extends Fragment {

	/**
	 * This is not kept in the arguments, so a recreated fragment ignores taps until the host sets
	 * it again.
	 */
	private ClickCallBack clickCallBack;

	public interface ClickCallBack {
		void OnClickImage();
	}

	public static ImageDetailFragment newInstance(String url) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	public void setClickCallBack(ClickCallBack clickCallBack) {
		this.clickCallBack = clickCallBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		Glide.with(this).load(getArguments().getString("url")).into(image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickCallBack != null) {
					clickCallBack.OnClickImage();
				}
			}
		});
		return view;
	}
}
