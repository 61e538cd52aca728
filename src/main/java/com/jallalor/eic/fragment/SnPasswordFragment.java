/*
 * Collects a 16-character serial and a 4-character code for password recovery and hands them to
 * the reset screen. The serial can be typed, or filled from the scanner activity, whose result
 * returns through onActivityResult under request code 2. Once both lengths pass, the host is added
 * to the application instance and ResetPasswordActivity starts with the serial, the code and a
 * flag marking the serial path. Tapping the help image shows a hint panel that hides again on the
 * next touch.
 */
package com.jallalor.eic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallalor.eic.activity.R;
import com.jallalor.eic.activity.ResetPasswordActivity;
import com.jallalor.eic.intent.IntentArgument;
import com.jallalor.eic.share.EditTextInfo;
import com.jallalor.eic.share.MyApplication;
import com.jallalor.eic.thirdparty.MipcaActivityCapture;
import com.jallalor.eic.view.ToastView;

public class SnPasswordFragment extends Fragment implements View.OnClickListener {

	private EditText editText_forget_sncode;
	private EditText editText_forget_sn;
	private ImageView imageView_forget_snnext;
	private LinearLayout linear_register_sn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sn_password, container,
				false);
		initView(view);
		return view;
	}

	public void initView(View view) {
		view.findViewById(R.id.linear_forget_getcode).setOnClickListener(this);
		editText_forget_sn = (EditText) view.findViewById(R.id.editText_forget_sn);
		// The field displays its text through EditTextInfo's transformation, but getText still
		// returns the raw input, which onClick upper-cases.
		editText_forget_sn.setTransformationMethod(new EditTextInfo());
		editText_forget_sncode = (EditText) view.findViewById(R.id.editText_forget_sncode);
		imageView_forget_snnext = (ImageView) view
				.findViewById(R.id.imageView_forget_snnext);
		imageView_forget_snnext.setOnClickListener(this);
		view.findViewById(R.id.imageView_show_sn_place).setOnClickListener(this);
		linear_register_sn = (LinearLayout) view.findViewById(R.id.linear_register_sn);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			// Only the scanner's OK result code fills the field, and the scanned "result" string
			// replaces anything already typed.
			if (resultCode == IntentArgument.INTENT_ONACTIVITY_SN_RESULTOK) {
				if (data != null) {
					editText_forget_sn.setText(data.getExtras().getString("result"));
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_forget_getcode:
			Intent intent_qrcode = new Intent();
			intent_qrcode.setClass(getActivity(), MipcaActivityCapture.class);
			// CLEAR_TOP makes an existing scanner instance in the task come to the top instead of
			// stacking another one.
			intent_qrcode.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent_qrcode, 2);
			break;
		case R.id.imageView_forget_snnext:
			// Lengths are checked on the untrimmed text after upper-casing, so spaces count toward
			// the 16 and a lower-case entry is sent in upper case.
			String sn = editText_forget_sn.getText().toString().toUpperCase();
			String sncode = editText_forget_sncode.getText().toString();
			if ("".equals(sn)||sn.length()!=16) {
				ToastView.setToast(getActivity(), getResources().getString(R.string.toast_forget_snfind));
			} else if ("".equals(sncode)||sncode.length()!=4) {
				ToastView.setToast(getActivity(), getResources().getString(R.string.toast_forget_sncode));
			} else {
				// The host is added to the application instance before the reset screen starts.
				MyApplication.getInstance().addActivity(getActivity());
				Intent intent = new Intent(getActivity(),
						ResetPasswordActivity.class);
				Bundle bundle = new Bundle();
				// The serial travels under the phone key and the code under the phone-code key,
				// and INTENT_FORGET_SN marks them as coming from the serial path.
				bundle.putString(IntentArgument.INTENT_REGEIST_PHONE_KEY, sn);
				bundle.putString(IntentArgument.INTENT_REGEIST_PHONECODE_KEY, sncode);
				bundle.putInt(IntentArgument.INTENT_FORGET_SNANDPHONE, IntentArgument.INTENT_FORGET_SN);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.imageView_show_sn_place:
			linear_register_sn.setVisibility(View.VISIBLE);
			// The listener consumes every touch on the panel and hides it; a new listener is
			// attached each time the panel opens.
			linear_register_sn.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					linear_register_sn.setVisibility(View.GONE);
					return true;
				}
			});
			break;
		}
	}

}
