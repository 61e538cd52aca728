/*
 * First step of a brand, line and model picker. When online, onCreate starts MyThread, which posts
 * the brand request off the main thread. MyThread reports through handler messages: show or
 * dismiss the progress dialog, a timeout that toasts and closes, or success with the parsed list.
 * showBrands turns each BRAND into a SortModel with an uppercase pinyin initial, sorts them and
 * installs a SortAdapter, which the side bar uses to jump. A tap forwards the chosen brand to
 * CarLineActivity.
 */
package com.jallalor.eic.activity;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.eic.helper.HttpClientHelper;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.infor.CarSerializable;
import com.jallalor.eic.intent.IntentArgument;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.sortlistview.CharacterParser;
import com.jallalor.eic.sortlistview.PinyinComparator;
import com.jallalor.eic.sortlistview.SideBar;
import com.jallalor.eic.sortlistview.SortAdapter;
import com.jallalor.eic.sortlistview.SortModel;
import com.jallalor.eic.utils.Config;
import com.jallalor.eic.utils.HandlerInteger;
import com.jallalor.eic.utils.Service;
import com.jallalor.eic.view.CustomProgress;

/**
 * 选择车辆品牌（品牌 → 车系 → 车型的第一步），按拼音排序，右侧字母条定位
 */
public class CarBrandActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView_register_device;
	private SortAdapter adapter;
	/**
	 * Holds the rows in display order. The item click reads the same positions the adapter shows,
	 * so the list should change only through showBrands.
	 */
	private List<SortModel> brandList = new ArrayList<SortModel>();

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views, while MyThread
	 * only posts messages.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.SUCCESS:
				// The cast matches what MyThread puts in msg.obj, which is the list returned by
				// jsonStringToList.
				showBrands((List<Map<String, Object>>) msg.obj);
				break;
			case HandlerInteger.DIALOG_SHOW:
				CustomProgress.show(CarBrandActivity.this, "", true, false, null);
				break;
			case HandlerInteger.DIALOG_DISMISS:
				CustomProgress.dismissDialog();
				break;
			// Sent when doPostSubmit returned null (timeout, no connection or a non-200 reply).
			// The screen closes because there is nothing to pick.
			case HandlerInteger.TIMEOUT:
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_noresponse),
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_car_brand);

		((TextView) findViewById(R.id.textView_title)).setText(getResources().getString(R.string.set_carpinpai_title));
		findViewById(R.id.linear_back).setOnClickListener(this);
		listView_register_device = (ListView) findViewById(R.id.listView_register_device);
		SideBar sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setTextView((TextView) findViewById(R.id.dialog));
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (adapter != null) {
					// Finds the first row whose section matches the touched letter. -1 means no
					// brand starts with it, so the list stays where it is.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						listView_register_device.setSelection(position);
					}
				}
			}
		});
		listView_register_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String brand = brandList.get(position).getName();
				CarSerializable carSerializable = new CarSerializable();
				carSerializable.setCarBrand(brand);
				Bundle bundle = new Bundle();
				bundle.putString("BRAND", brand);
				bundle.putSerializable("allname", carSerializable);
				// Passes on the INTENT_CARMODE_BOUND value this screen was started with, so the
				// next step sees the same mode.
				bundle.putInt(IntentArgument.INTENT_CARMODE_BOUND, getIntent().getExtras().getInt(IntentArgument.INTENT_CARMODE_BOUND));
				Intent intent = new Intent(CarBrandActivity.this, CarLineActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				// Finishing here keeps the picker steps from piling up on the back stack.
				finish();
			}
		});

		// With no network, nothing is requested and the list stays empty.
		if (NetWorkWhetherConnect.isNetworkAvailable(getApplicationContext())) {
			new MyThread().start();
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 按拼音首字母排序后显示品牌
	 */
	private void showBrands(List<Map<String, Object>> list) {
		CharacterParser characterParser = CharacterParser.getInstance();
		brandList.clear();
		for (Map<String, Object> map : list) {
			SortModel sortModel = new SortModel();
			sortModel.setName(map.get("BRAND").toString());
			// The brand name is spelled in pinyin and its first letter, uppercased, becomes the
			// section. A spelling that starts with anything outside A-Z, such as a digit, is filed
			// under #.
			String pinyin = characterParser.getSpelling(sortModel.getName());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			sortModel.setSortLetters(sortString.matches("[A-Z]") ? sortString : "#");
			brandList.add(sortModel);
		}
		// Sorting has to happen before the adapter is built, because section positions come from
		// list order.
		Collections.sort(brandList, new PinyinComparator());
		adapter = new SortAdapter(this, brandList);
		listView_register_device.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_back:
			finish();
			break;

		default:
			break;
		}
	}

	class MyThread extends Thread {

		public void run() {
			// Only posts the show request. The dialog appears once the main thread handles it.
			handler.sendEmptyMessage(HandlerInteger.DIALOG_SHOW);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_CAR_BRAND));
			try {
				byte[] data = HttpClientHelper.doPostSubmit(Config.SERVER_URL, params);
				// Dismissed before the result is checked, so every reply path, including null,
				// closes the dialog.
				handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
				if (data == null) {
					handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
					return;
				}
				List<Map<String, Object>> list = JsonHelper.jsonStringToList(new String(data),
						new String[] { "BRAND" }, "BRANDS");
				// A reply with no BRANDS array yields null and posts nothing, which leaves the
				// list empty.
				if (list != null) {
					handler.sendMessage(handler.obtainMessage(HandlerInteger.SUCCESS, list));
				}
			} catch (SocketException e) {
				handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
