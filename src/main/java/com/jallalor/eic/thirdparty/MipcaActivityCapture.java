/*
 * Camera preview activity that scans for a code. onResume opens the camera and onPause releases
 * it. The preview starts once both the camera and the surface exist, whichever arrives last. Each
 * frame goes to onPreviewFrame, which runs zxing on the luminance plane. The first decoded text is
 * returned as extra "result" and the activity finishes, while frames without a code are dropped.
 */
package com.jallalor.eic.thirdparty;

import java.io.IOException;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jallalor.eic.activity.R;
import com.jallalor.eic.intent.IntentArgument;

/**
 * 扫描二维码：打开摄像头，逐帧用 zxing 解码，读到第一个码就以结果码 0 和 extra "result" 返回；返回键取消
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		View.OnClickListener {

	private Camera camera;
	private Camera.Size previewSize;
	private SurfaceHolder surfaceHolder;
	/**
	 * One reader is reused across frames and reset after each decode attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		((TextView) findViewById(R.id.textView_title)).setText(getResources().getString(R.string.register_device_scanner));
		findViewById(R.id.linear_back).setOnClickListener(this);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws when another app holds the camera and returns null when there is
			// no back-facing camera; both cases close the page.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {// 没有可用的摄像头
			finish();
			return;
		}
		// Read once per resume; every frame is decoded with this size, so frame data must match
		// it.
		previewSize = camera.getParameters().getPreviewSize();
		camera.setPreviewCallback(this);
		// When the surface already exists, as after a pause, preview starts here; otherwise
		// surfaceCreated starts it.
		if (surfaceHolder != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame arrives for a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		try {
			// An IOException is only logged, and startPreview still runs even though no display
			// may be attached.
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The preview isn't stopped here; onPause does that, and a later surfaceCreated restarts
		// it.
		surfaceHolder = null;
	}

	/**
	 * 每一帧预览（NV21，前面是亮度）交给 zxing 解码
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames already queued after a successful scan are ignored, so only one result is set.
		if (isFinishing()) {
			return;
		}
		int width = previewSize.width, height = previewSize.height;
		Result result;
		try {
			// For NV21 the first width×height bytes are the Y plane, which is all
			// PlanarYUVLuminanceSource reads here; the full frame is the crop and it isn't
			// mirrored.
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
					width, height, 0, 0, width, height, false))));
		} catch (ReaderException e) {// 这一帧没有码
			return;
		} finally {
			// The finally block resets the reader after both success and failure, clearing its
			// state before the next frame.
			reader.reset();
		}
		Intent intent = new Intent();
		intent.putExtra("result", result.getText());
		setResult(IntentArgument.INTENT_ONACTIVITY_SN_RESULTOK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.linear_back) {
			finish();
		}
	}
}
