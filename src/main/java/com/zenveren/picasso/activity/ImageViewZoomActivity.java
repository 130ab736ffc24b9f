/*
 * Shows one image with zoom buttons. The image name comes from the intent extra "img",
 * RestClient.imgURL turns it into a URL and BitmapManager loads it into the ImageView. Each zoom
 * click folds a scale into one Matrix that keeps every earlier change.
 */
package com.zenveren.picasso.activity;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.zenveren.picasso.R;
import com.zenveren.picasso.net.RestClient;
import com.zenveren.picasso.util.BitmapManager;

/**
 * 查看大图，ZoomControls 放大缩小
 */
public class ImageViewZoomActivity extends Activity {
	/**
	 * Zoom-in multiplies the scale by 1.25 and zoom-out by 1/1.25 = 0.8, so one click each way
	 * returns to the previous scale.
	 */
	private static final float STEP = 1.25f;

	private ImageView zoomView;
	private Matrix matrix = new Matrix();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom_layout);

		zoomView = (ImageView) findViewById(R.id.zoomView);
		ZoomControls zoomCtrl = (ZoomControls) findViewById(R.id.zoomCtrl);

		String img = getIntent().getExtras().getString("img");
		new BitmapManager().loadBitmap(RestClient.imgURL(img), zoomView);

		zoomCtrl.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoom(STEP);
			}
		});
		zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoom(1 / STEP);
			}
		});
	}

	private void zoom(float factor) {
		// postScale builds on the existing matrix around the view centre, so two zoom-ins give
		// 1.25 × 1.25 = 1.5625; the view uses this matrix only if its scaleType is matrix.
		matrix.postScale(factor, factor, zoomView.getWidth() / 2f, zoomView.getHeight() / 2f);
		zoomView.setImageMatrix(matrix);
	}
}
