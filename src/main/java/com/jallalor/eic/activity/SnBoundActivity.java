/*
 * Lets the user bind a 16-character device SN and its 4-character PIN, typed in or filled from a
 * QR scan, by posting them to the server. The "snname" extra decides the mode: when present it
 * holds the old SN, the title changes, a confirmation dialog appears and the reset request is
 * sent. When the reply is a success, the upper-cased SN is registered as a push tag and saved to
 * preferences. A first bind then opens CarBrandActivity and passes on the car-mode extra, while a
 * rebind just closes. The username survives recreation through the saved-instance bundle.
 */
package com.jallalor.eic.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.eic.dialog.PromptDialog;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.intent.IntentArgument;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.share.EditTextInfo;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.thirdparty.MipcaActivityCapture;
import com.jallalor.eic.utils.Config;
import com.jallalor.eic.utils.Jpush;
import com.jallalor.eic.utils.Service;
import com.jallalor.eic.view.CustomProgress;
import com.jallalor.eic.view.ToastView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

/**
 * @describe 绑定SN码的界面
 */
@SuppressLint("DefaultLocale")
public class SnBoundActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SnBoundActivity";
	/**
	 * The first field holds the SN and is displayed through an EditTextInfo transformation; the
	 * second holds the 4-character PIN.
	 */
	private EditText editText_forget_sn, editText_forget_sncode;
	private LinearLayout linear_register_sn;

	/**
	 * Sent as USER in both requests and used as the push alias; it comes from the saved bundle
	 * when one exists, otherwise from preferences.
	 */
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sn_bound);
		initView();

		// After recreation the bundle value wins, so the username in use before is kept rather
		// than read from preferences again.
		if (savedInstanceState != null) {
			username = savedInstanceState.getString("username");
		} else {
			username = SharePreferenceUtils.getUsername(this);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("username", username);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs only when a bundle exists, after onStart, so it sets the same value onCreate
		// already read.
		username = savedInstanceState.getString("username");
	}

	private ImageView imageView_forget_snnext;

	private void initView() {
		// The submit button starts with the gray image; nothing in this class changes it
		// afterwards.
		imageView_forget_snnext = (ImageView) findViewById(R.id.imageView_forget_snnext);
		imageView_forget_snnext.setImageResource(R.drawable.bound_gray);
		imageView_forget_snnext.setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.textView_title);
		// The activity must be started with extras, since getExtras() is dereferenced directly; a
		// non-null "snname" selects the rebind title.
		if (getIntent().getExtras().getString("snname") != null) {
			textView.setText(getResources().getString(R.string.set_carinfo_resetbound));
		} else {
			textView.setText(getResources().getString(R.string.set_carinfo_bound));
		}
		findViewById(R.id.linear_forget_getcode).setOnClickListener(this);
		editText_forget_sn = (EditText) findViewById(R.id.editText_forget_sn);
		editText_forget_sn.setTransformationMethod(new EditTextInfo());
		editText_forget_sncode = (EditText) findViewById(R.id.editText_forget_sncode);
		findViewById(R.id.imageView_show_sn_place).setOnClickListener(this);
		findViewById(R.id.linear_back).setOnClickListener(this);
		linear_register_sn = (LinearLayout) findViewById(R.id.linear_register_sn);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the scan request started from onClick is handled; other request codes are ignored.
		switch (requestCode) {
		case IntentArgument.INTENT_SN_DEVICEBOUND:
			if (resultCode == IntentArgument.INTENT_ONACTIVITY_SN_RESULTOK && data != null) {
				editText_forget_sn.setText(data.getExtras().getString("result"));
				// Puts the cursor after the scanned text so further typing appends to it.
				editText_forget_sn.setSelection(editText_forget_sn.getText().toString().length());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Form body for a first bind; the values are passed through as given, so callers upper-case
	 * the SN beforehand.
	 */
	public RequestParams params(String service, String user, String sn, String pin) {
		RequestParams params = new RequestParams();
		params.add("SERVICE", service);
		params.add("USER", user);
		params.add("SN", sn);
		params.add("PIN", pin);
		return params;
	}

	/**
	 * The rebind body carries the old and new SN separately and sends the PIN under the name
	 * NEWPIN.
	 */
	public RequestParams paramsReset(String service, String user, String oldsn, String newsn, String pin) {
		RequestParams params = new RequestParams();
		params.add("SERVICE", service);
		params.add("USER", user);
		params.add("OLDSN", oldsn);
		params.add("NEWSN", newsn);
		params.add("NEWPIN", pin);
		return params;
	}

	// boundKind 判断是否为重置sn服务 0为绑定 1为重新绑定

	public void getNetContent(final int boundKind, RequestParams params) {
		// A new client is created per call; onStart shows the progress dialog and onFinish hides
		// it, whichever callback ran in between.
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post("https://api.example:5566", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The body is decoded with the platform default charset, and JsonHelper extracts
				// the result code that is compared with Config.SUCCESS.
				String reply = new String(responseBody);
				Log.i("==" + TAG, "==reply==" + reply);
				String result = JsonHelper.getMapResult(reply);
				if (result.equals(Config.SUCCESS)) {
					// 以SN码作为推送标签注册
					Set<String> set = new HashSet<String>();
					// The tag is read from the field again when the reply arrives and is
					// upper-cased to match the SN that was sent.
					set.add(editText_forget_sn.getText().toString().toUpperCase());
					Jpush.setMessageTagAndAlias(getApplicationContext(), username, set);
					if (boundKind == 0) {
						SharePreferenceUtils.setSn(SnBoundActivity.this, editText_forget_sn.getText().toString()
								.toUpperCase());
						Intent intent = new Intent(SnBoundActivity.this, CarBrandActivity.class);
						Bundle bundle = new Bundle();
						// Forwards the car-mode value this activity received; if that extra is
						// absent, getInt yields 0.
						bundle.putInt(IntentArgument.INTENT_CARMODE_BOUND, getIntent().getExtras().getInt(IntentArgument.INTENT_CARMODE_BOUND));
						intent.putExtras(bundle);
						startActivity(intent);
						// Finishing here means Back from the brand screen skips this form.
						finish();
					} else if (boundKind == 1) {
						SharePreferenceUtils.setSn(SnBoundActivity.this, editText_forget_sn.getText().toString().toUpperCase());
						finish();
					}
				} else {
					// Any other result is looked up among the keys of the map for context 0, and
					// only a matching code shows its message, so unknown codes show nothing.
					Map<String, String> map = Config.setNetReturnToast(0);
					Set<String> keys = map.keySet();
					for (String key : keys) {
						if (result.equals(key)) {
							ToastView.setToast(getApplicationContext(), map.get(key));
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The dialog is dismissed here as well, and onFinish dismisses it again
				// afterwards.
				CustomProgress.dismissDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_noresponse),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {
				super.onStart();
				CustomProgress.show(SnBoundActivity.this, "", true, false, null);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				CustomProgress.dismissDialog();
			}
		});

	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_forget_getcode: // 二维码进行绑定
			Intent intent_qrcode = new Intent();
			intent_qrcode.setClass(SnBoundActivity.this, MipcaActivityCapture.class);
			intent_qrcode.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The request code must equal the one checked in onActivityResult, or the scanned SN
			// is never filled in.
			startActivityForResult(intent_qrcode, IntentArgument.INTENT_SN_DEVICEBOUND);
			break;

		case R.id.imageView_forget_snnext:
			// Checks run in order (SN length exactly 16, then PIN length exactly 4, then network),
			// and each failure shows its own toast and stops. For example, a 15-character SN
			// reaches toast_forget_snfind without the PIN being examined.
			String sn = editText_forget_sn.getText().toString().toUpperCase();
			String sncode = editText_forget_sncode.getText().toString();
			if (!"".equals(sn) && sn.length() == 16) {
				if (!"".equals(sncode) && sncode.length() == 4) {
					if (!NetWorkWhetherConnect.isNetworkAvailable(SnBoundActivity.this)) {
						Toast.makeText(SnBoundActivity.this, getResources().getString(R.string.no_network),
								Toast.LENGTH_SHORT).show();
						// Leaves the switch without sending anything.
						break;
					}
					// The rebind path sends only after Yes; the SN and PIN are then read from the
					// fields again, not taken from the values checked above.
					if (getIntent().getExtras().getString("snname") != null) {
						PromptDialog.showDialog(SnBoundActivity.this,
								getResources().getString(R.string.dialog_bound_remind), getResources()
										.getString(R.string.dialog_no), getResources().getString(R.string.dialog_yes),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										switch (v.getId()) {
										case R.id.button_prompt_no:
											PromptDialog.dismissDialog();
											break;
										case R.id.button_prompt_yes:
											PromptDialog.dismissDialog();
											// 65:用户重新绑定SN
											getNetContent(1, paramsReset(Service.SERVICE_SN_BOUND_RESET, username, getIntent().getExtras()
													.getString("snname"), editText_forget_sn.getText().toString()
													.toUpperCase(), editText_forget_sncode.getText().toString()));
											break;
										default:
											break;
										}
									}
								});
					} else {
						// A first bind is sent immediately without confirmation.
						getNetContent(
								0,
								params(Service.SERVICE_SN_BOUND_FIRST, username, editText_forget_sn.getText().toString().toUpperCase(),
										editText_forget_sncode.getText().toString()));
					}
				} else {
					ToastView.setToast(getApplicationContext(),
							getResources().getString(R.string.toast_forget_sncode));
					break;
				}
			} else {
				ToastView.setToast(getApplicationContext(), getResources().getString(R.string.toast_forget_snfind));
				break;
			}
			break;
		/*********** 点击屏幕其他地方隐藏linear_register_sn ************/
		case R.id.imageView_show_sn_place:
			// Shows the SN-location help panel; any touch on it hides it again.
			linear_register_sn.setVisibility(View.VISIBLE);
			linear_register_sn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					linear_register_sn.setVisibility(View.GONE);
					// Returning true consumes the touch so it does not reach views beneath the
					// panel.
					return true;
				}
			});
			break;
		/******** 点击屏幕其他地方隐藏linear_register_sn结束 ************/
		case R.id.linear_back:
			// Back closes the screen without binding or setting a result.
			finish();
			break;

		default:
			break;
		}
	}

}
