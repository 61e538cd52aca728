package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

/** Stand-in for the Baidu map SDK's BitmapDescriptorFactory: marker images from a resource, a view or a bitmap. */
public class BitmapDescriptorFactory {
	/** The drawable resource as a bitmap; needs SDKInitializer.initialize first. */
	public static BitmapDescriptor fromResource(int resId) {
		Context c = SDKInitializer.getContext();
		if (c == null) throw new IllegalStateException("SDKInitializer.initialize was not called");
		Bitmap b = BitmapFactory.decodeResource(c.getResources(), resId);
		if (b == null) {
			Drawable d = c.getResources().getDrawable(resId);
			b = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			d.setBounds(0, 0, b.getWidth(), b.getHeight());
			d.draw(new Canvas(b));
		}
		return new BitmapDescriptor(b);
	}

	/** The view, measured and laid out at its wanted size, drawn into a bitmap. */
	public static BitmapDescriptor fromView(View view) {
		int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(any, any);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap b = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return new BitmapDescriptor(b);
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}
}
