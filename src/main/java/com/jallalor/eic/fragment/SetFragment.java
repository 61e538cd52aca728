/*
 * Drives a settings screen: it wires click handlers on its rows, opens one shared info activity
 * with an integer "info" selector per section, and fetches the fuel price in the background.
 * getNetOilPrice builds a SERVICE/USER form and starts a worker thread. The thread turns the JSON
 * reply into a Message code and posts it to the handler, which writes the last price into the
 * label on the main thread. A boolean stored under "recordnow_time" in the "recordnow" preferences
 * backs the show/hide record toggle; showTodayRecord reads it and showOrHide flips it. Logging out
 * removes the stored password and clears the push tag and alias before the login screen opens.
 */
package com.jallalor.eic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.eic.activity.LoginActivity;
import com.jallalor.eic.activity.MainActivity;
import com.jallalor.eic.activity.R;
import com.jallalor.eic.activity.SetInfoShowActivity;
import com.jallalor.eic.dialog.PromptDialog;
import com.jallalor.eic.helper.HttpClientHelper;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.utils.HandlerInteger;
import com.jallalor.eic.utils.Jpush;
import com.jallalor.eic.utils.JudgeTemp;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class SetFragment extends Fragment implements View.OnClickListener {

	private ImageView imageView_set_showorhide_record;
	/**
	 * Mirrors the stored "recordnow_time" flag, which reads as true when the key has never been
	 * written, so the toggle starts in the open state.
	 */
	private boolean showRecord = true;
	private SharedPreferences preferences;
	private TextView textView_set_oilprice;
	/**
	 * Sent as the USER parameter of the price request; it is restored from saved state after
	 * recreation and read from stored preferences otherwise.
	 */
	private String username;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout's own root layout parameters are not applied against the
		// container.
		View view = inflater.inflate(R.layout.fragment_set, null);
		initView(view);
		// username must be set before getNetOilPrice runs, because the request copies it into its
		// parameter list at build time.
		if (savedInstanceState != null) {
			username = savedInstanceState.getString("username");
		} else {
			username = SharePreferenceUtils.getUsername(getActivity());
		}
		// Both calls write into views looked up by initView, so initView has to run first.
		getNetOilPrice();
		showTodayRecord();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("username", username);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("InlinedApi")
	public void showTodayRecord() {
		// Reads the same preferences file and key that showOrHide writes, so the icon matches the
		// last stored choice.
		preferences = getActivity().getSharedPreferences("recordnow", 32);
		showRecord = preferences.getBoolean("recordnow_time", true);
		if (showRecord) {
			imageView_set_showorhide_record
					.setImageResource(R.drawable.set_open);
		} else {
			imageView_set_showorhide_record
					.setImageResource(R.drawable.set_close);
		}
	}

	public void initView(View view) {
		view.findViewById(R.id.linear_set_carpeople).setOnClickListener(this);
		view.findViewById(R.id.linear_set_carrecord).setOnClickListener(this);
		view.findViewById(R.id.linear_set_phone_people)
				.setOnClickListener(this);
		view.findViewById(R.id.linear_set_safe).setOnClickListener(this);
		view.findViewById(R.id.linear_set_about).setOnClickListener(this);
		view.findViewById(R.id.linear_set_showorhide_record).setOnClickListener(this);
		view.findViewById(R.id.imageView_set_setmain).setOnClickListener(this);
		imageView_set_showorhide_record = (ImageView) view
				.findViewById(R.id.imageView_set_showorhide_record);

		view.findViewById(R.id.linear_set_fuelprice).setOnClickListener(this);
		view.findViewById(R.id.linearLayout_set_cancel).setOnClickListener(this);
		textView_set_oilprice = (TextView) view
				.findViewById(R.id.textView_set_oilprice);
		// The icon and its row both route to showOrHide, so a tap on either flips the setting
		// exactly once.
		imageView_set_showorhide_record.setOnClickListener(this);
	}

	private void getNetOilPrice() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("SERVICE", "50"));
		params.add(new BasicNameValuePair("USER", username));

		// The toast shows only when the fragment is attached and offline. In every other case,
		// including offline while detached, the else branch starts the request thread.
		if (!NetWorkWhetherConnect.isNetworkAvailable(getActivity()) && isAdded()) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		} else {
			// The worker reports only through handler, so every view update happens on the main
			// thread.
			new MyThread(params).start();
		}
	}

	public void sendsms(String smsBody) {
		// An smsto: URI with no recipient leaves the number to the user, and the invitation text
		// is prefilled through the sms_body extra.
		Intent intent = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("smsto:"));
		intent.putExtra("sms_body", smsBody);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Each section row opens SetInfoShowActivity with an "info" value from 0 to 4. Only the
		// fuel-price row (0) starts for a result, under request code 7.
		switch (v.getId()) {
		case R.id.imageView_set_setmain:
			((MainActivity) getActivity()).onMenuClick();
			break;
		case R.id.linear_set_fuelprice:
			Intent intent_Fuelprice = new Intent();
			intent_Fuelprice.setClass(getActivity(),
					SetInfoShowActivity.class);
			Bundle bundle_Fuelprice = new Bundle();
			bundle_Fuelprice.putInt("info", 0);
			intent_Fuelprice.putExtras(bundle_Fuelprice);
			startActivityForResult(intent_Fuelprice, 7);
			break;
		case R.id.linear_set_showorhide_record:
		case R.id.imageView_set_showorhide_record:
			showOrHide();
			break;
		case R.id.linear_set_carrecord:
			Intent intent_Carrecord = new Intent();
			intent_Carrecord.setClass(getActivity(),
					SetInfoShowActivity.class);
			Bundle bundle_Carrecord = new Bundle();
			bundle_Carrecord.putInt("info", 1);
			intent_Carrecord.putExtras(bundle_Carrecord);
			startActivity(intent_Carrecord);
			break;
		case R.id.linear_set_carpeople:
			Intent intent_Carpeople = new Intent();
			intent_Carpeople.setClass(getActivity(),
					SetInfoShowActivity.class);
			Bundle bundle_Carpeople = new Bundle();
			bundle_Carpeople.putInt("info", 2);
			intent_Carpeople.putExtras(bundle_Carpeople);
			startActivity(intent_Carpeople);
			break;
		case R.id.linear_set_safe:
			Intent intent_Safe = new Intent();
			intent_Safe.setClass(getActivity(), SetInfoShowActivity.class);
			Bundle bundle_Safe = new Bundle();
			bundle_Safe.putInt("info", 3);
			intent_Safe.putExtras(bundle_Safe);
			startActivity(intent_Safe);
			break;
		case R.id.linear_set_phone_people:
			sendsms(getResources().getString(R.string.share_invite_people));
			break;
		case R.id.linear_set_about:
			Intent intent_About = new Intent();
			intent_About.setClass(getActivity(), SetInfoShowActivity.class);
			Bundle bundle_About = new Bundle();
			bundle_About.putInt("info", 4);
			intent_About.putExtras(bundle_About);
			startActivity(intent_About);
			break;
		case R.id.linearLayout_set_cancel:
			if (isAdded()) {
				// Only the yes button logs out; the no button just closes the dialog.
				PromptDialog.showDialog(getActivity(),
						getResources().getString(R.string.dialog_prompt_content),
						getResources().getString(R.string.dialog_no),
						getResources().getString(R.string.dialog_yes),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.button_prompt_no:
									PromptDialog.dismissDialog();
									break;
								case R.id.button_prompt_yes:
									PromptDialog.dismissDialog();
									SharePreferenceUtils.setIntentToMainOrRoadnav(
											getActivity(), JudgeTemp.INTENT_MAIN);
									SharedPreferences preferences = getActivity()
											.getSharedPreferences(
													"login",
													Activity.MODE_PRIVATE);
									// Only the password key is removed from the "login"
									// preferences; commit writes synchronously, so the removal is
									// stored before the login screen starts.
									SharedPreferences.Editor editor = preferences.edit();
									editor.remove("password");
									editor.commit();
									// The push helper receives an empty alias and an empty tag set
									// on logout.
									Jpush.setMessageTagAndAlias(getActivity(),
											"", new HashSet<String>());
									startActivity(new Intent(
											getActivity(), LoginActivity.class));
									// Finishing the host takes it off the back stack, so pressing
									// back on the login screen does not return here.
									getActivity().finish();
									break;

								default:
									break;
								}
							}
						});
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			switch (requestCode) {
			// Request code 7 matches the fuel-price launch, and result code 8 is the only result
			// handled. For example, a "price" extra of "7.5" shows as "7.5元/升", and any other
			// result leaves the label unchanged.
			case 7:
				switch (resultCode) {
				case 8:
					if (data != null) {
						textView_set_oilprice.setText(data.getExtras()
								.getString("price").toString()+"元/升");
					} else {
						// A result with no data clears the label.
						textView_set_oilprice.setText("");
					}
					break;
				}
				break;
			}
		} catch (Exception e) {

		}

	}

	public void showOrHide() {
		// Reads the current flag, sets the opposite icon and writes the inverted value. For
		// example, a stored true (or an absent key) becomes false and shows set_close.
		preferences = getActivity().getSharedPreferences("recordnow", 32);
		showRecord = preferences.getBoolean("recordnow_time", true);
		if (showRecord) {
			imageView_set_showorhide_record
					.setImageResource(R.drawable.set_close);

			preferences = getActivity().getSharedPreferences("recordnow", 32);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("recordnow_time", false);
			editor.commit();
		} else {
			imageView_set_showorhide_record
					.setImageResource(R.drawable.set_open);

			preferences = getActivity().getSharedPreferences("recordnow", 32);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("recordnow_time", true);
			editor.commit();
		}
	}

	/**
	 * Runs the price request off the main thread and touches no views itself; the outcome goes
	 * only through handler.
	 */
	class MyThread extends Thread implements Runnable {
		private List<NameValuePair> params;

		public MyThread(List<NameValuePair> params) {
			this.params = params;
		}

		@Override
		public void run() {
			super.run();
			try {
				byte[] data = HttpClientHelper.doPostSubmit(
						"https://api.example:5566", params);
				// A null response body sends no message, so the label keeps its previous text.
				if (data != null) {
					Message msg = new Message();
					String jsonString = new String(data);
					Map<String, Object> map = JsonHelper.jsonStringToMap(jsonString, new String[] {
							"RESULT", "COUNT" }, null);
					// Maps RESULT to a message code. RESULT 1000 with COUNT "0", or a missing
					// RESULT, gives 3, which the handler's default branch ignores. RESULT 1000
					// with any other COUNT carries the TIME/PRICE rows of the PRICES array as
					// SUCCESS. RESULT 1001 gives USER_NOTEXISTS and 9999 gives 2. Any other RESULT
					// leaves what at 0.
					if (map.get("RESULT") != null) {
						if (map.get("RESULT").equals("1000")) {
							if (map.get("COUNT").equals("0")) {
								msg.what = 3;
							} else {
								msg.obj = JsonHelper.jsonStringToList(jsonString,
										new String[] { "TIME", "PRICE" },
										"PRICES");
								msg.what = HandlerInteger.SUCCESS;
							}
						}
						if (map.get("RESULT").equals("1001")) {
							msg.what = HandlerInteger.USER_NOTEXISTS;
						}
						if (map.get("RESULT").equals("9999")) {
							msg.what = 2;
						}
					} else {
						msg.what = 3;
					}
					handler.sendMessage(msg);
				}
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Holds the rows of the last successful reply, in the order of the PRICES array.
	 */
	private List<Map<String, Object>> priceHistory;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.SUCCESS:
				priceHistory = (List<Map<String, Object>>) msg.obj;
				// The last row counts as the current price. For example, rows with PRICE 7.2 then
				// 7.5 display 7.5 followed by the unit string. The isAdded check comes first
				// because getResources needs an attached fragment.
				if (isAdded()&&priceHistory != null && priceHistory.size() != 0) {
					textView_set_oilprice.setText(new StringBuilder().append(priceHistory.get(priceHistory.size() - 1).get("PRICE").toString()).append(getResources().getString(R.string.unit_moneyl)));
				}
				break;
			case HandlerInteger.USER_NOTEXISTS:
				if (isAdded()) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.toast_nouser),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				if (isAdded()) {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.net_network_set_null),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};
}
