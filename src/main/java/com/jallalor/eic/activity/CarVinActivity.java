/*
 * Lets the user edit the vehicle's VIN (the CHASSISNO field) and send it to the server. The box is
 * filled from the "vin" intent extra with the cursor at the end. The account name comes from the
 * saved-state bundle or from preferences. Tapping finish checks the length, upper-cases the text,
 * builds RequestParams through params and posts them with loopj's AsyncHttpClient in
 * getNetContent. That library's handler callbacks show a progress dialog in onStart, hide it in
 * onFinish, and on success compare the server result with "1000" to decide between closing and a
 * failure toast.
 */
package com.jallalor.eic.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.share.EditTextInfo;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.utils.Service;
import com.jallalor.eic.view.CustomProgress;
import com.jallalor.eic.view.ToastView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class CarVinActivity extends BaseActivity implements View.OnClickListener {
	private EditText editText_edit;
	private String username;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_car_vin);
		initView();
		if (savedInstanceState != null) {
			username = savedInstanceState.getString("username");
		} else {
			username = SharePreferenceUtils.getUsername(this);
		}
		// The launching intent must carry extras, since getExtras() returns null without them.
		editText_edit.setText(getIntent().getExtras().getString("vin"));
		// Moves the cursor to the end of the prefilled VIN. For example, a 17-character value puts
		// the selection at index 17.
		editText_edit.setSelection(editText_edit.getText().toString().length());
	}
	/**
	 * Field names the server expects: SERVICE picks the operation, USER the account and CHASSISNO
	 * the VIN.
	 */
	public RequestParams params(String service,String username,String vin){
		RequestParams params = new RequestParams();
		params.add("SERVICE", service);
		params.add("USER", username);
		params.add("CHASSISNO", vin);
		return params;
	}
	public void getNetContent(RequestParams params) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post("https://service.example:5566", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// Only a result of "1000" closes the screen. Any other value shows the
						// failure toast and keeps the text for another try.
						if (JsonHelper.getMapResult(new String(arg2)).equals("1000") ) {
							ToastView.setToast(getApplicationContext(), getResources().getString(R.string.toast_fix_success));
							finish();
						} else {
							ToastView.setToast(getApplicationContext(), getResources().getString(R.string.toast_fix_fail));
						}
					}
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// Dismisses here as well as in onFinish, so the dialog is hidden even
						// before onFinish runs.
						CustomProgress.dismissDialog();
						Toast.makeText(CarVinActivity.this,getResources().getString(R.string.net_noresponse),Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onStart() {
						super.onStart();
						// Shows the progress dialog when the request starts, and onFinish removes
						// it after either outcome.
						CustomProgress.show(CarVinActivity.this, "", true, false,null);
					}
					@Override
					public void onFinish() {
						super.onFinish();
						CustomProgress.dismissDialog();
					}
				});
	}
	// 重写栈revame和save方法来保存数据
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("username", username);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		username = savedInstanceState.getString("username");
	}
	private void initView() {
		findViewById(R.id.linear_back).setOnClickListener(this);
		((TextView) findViewById(R.id.textView_title)).setText(getResources().getString(R.string.set_vin));
		LinearLayout linear_finish=(LinearLayout) findViewById(R.id.linear_finish);
		linear_finish.setOnClickListener(this);
		// The finish button's icon is added in code rather than in the layout.
		ImageView imageView=new ImageView(this);
		imageView.setImageResource(R.drawable.roadnav_map_point_finish);
		linear_finish.addView(imageView);
		editText_edit = (EditText) findViewById(R.id.editText_edit);
		editText_edit.setTransformationMethod(new EditTextInfo());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_back:
			finish();
			break;
		case R.id.linear_finish:
			//长度不少于17
			if (editText_edit.getText().toString().length()<17) {
				ToastView.setToast(this, getResources().getString(R.string.toast_set_classic));
			}else {
				getNetContent(params(Service.SERVICE_SET_VIN, username,editText_edit.getText().toString().toUpperCase()));
			}
			break;
		}		
	}
	
}
