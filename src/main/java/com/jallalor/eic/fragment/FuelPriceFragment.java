/*
 * Shows and saves a user's fuel price in a fragment, with the price history shown either as a list
 * or as a curve chart. When the view is created, it reads the username, restricts the price input
 * and starts a background post that fetches the history. Saving checks the entered price and posts
 * it from a second thread. Both threads report back only through the two Handlers, which carry an
 * int code (plus the list on success), so all view updates happen on the handlers' looper.
 */
package com.jallalor.eic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.eic.activity.MainActivity;
import com.jallalor.eic.activity.R;
import com.jallalor.eic.adapter.FuelPriceAdapter;
import com.jallalor.eic.helper.HttpClientHelper;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.utils.FuelPriceSurfaceview;
import com.jallalor.eic.utils.HandlerInteger;
import com.jallalor.eic.view.CustomProgress;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 油价设置碎片
 * */
public class FuelPriceFragment extends Fragment implements View.OnClickListener{

	private static final String TAG = "FuelPriceFragment";
	/**
	 * 按钮 返回
	 */
	private ImageView imageView_set_oilprice_back;
	/**
	 * 按钮 列表选择按钮
	 */
	private ImageView imageView_set_oilprice_list;
	/**
	 * 按钮 曲线选择按钮
	 */
	private ImageView imageView_set_oilprice_curve;
	/**
	 * 按钮 保存按钮
	 */
	private ImageView imageView_set_oilprice_save;
	/**
	 * 文本框 选择日期区域
	 */
	private TextView textView_set_oilprice_date;
	/**
	 * 编辑区域  输入油价
	 */
	private EditText editText_set_oilprice_price;
	/**
	 * 集合   列表集合  用于展示
	 */
	List<Map<String, Object>> priceHistory;
	/**
	 * 控件集合   列表布局
	 */
	private ListView listView_set_oilprice_histroy;
	/**
	 * 控件集合   线性布局  填充列表内容
	 */
	private LinearLayout linearLayout_set_oilprice_list;
	/**
	 * 控件集合   线性布局  填充图表内容
	 */
	private LinearLayout linearLayout_set_oilprice_curve;
	/**
	 * 控件集合   线性布局  选择时间
	 */
	private RelativeLayout linear_set_oilprice_datechoose;
	/**
	 * 字符串  燃油价格
	 */
	String fuelprice;
	/**
	 * 用户名
	 */
	private String username;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before getNetOilPrice, which reads the price EditText and the username
		// set just below.
		View view = inflater.inflate(R.layout.fragment_fuelprice, container, false);
		initView(view);
		// A restored state takes the username from the bundle written in onSaveInstanceState; a
		// fresh start reads it from shared preferences.
		if(savedInstanceState != null){
			username = savedInstanceState.getString("username");
		}else{			
			username = SharePreferenceUtils.getUsername(getActivity());
		}
		
		//限制编辑框输入的数值
		if(isAdded()){
			DateNow.limitNum(editText_set_oilprice_price, getActivity());
		}
		// The username is resolved above so the SERVICE 50 request carries it.
		getNetOilPrice();
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the savedInstanceState branch in onCreateView, so a recreated fragment keeps
		// the same user.
		outState.putString("username", username);
	}

	@Override
	public void onResume() {		
		super.onResume();
		
	}
	
	/**
	 * Created on first use and reused afterwards, so repeated saves switch to the same SetFragment
	 * instance.
	 */
	private SetFragment setFragment;
	/**
	 *  展示设置碎片
	 * */
	public void showFramentSet() { 
		if(setFragment == null){
			setFragment = new SetFragment();
		}
		// 3 is passed to MainActivity.switchContent as the menu id for the settings screen.
		switchFragment(setFragment,3);
	}
	/**
	 *  切换到相应的碎片
	 * */
	private void switchFragment(Fragment fragment,int menu_id) {
		// A detached fragment has no activity, so there is nothing to switch.
		if(getActivity() == null){
			return;
		}
		// Only a MainActivity host gets the switch; the sliding menu is closed to its content
		// before the fragment is swapped in.
		if (getActivity() instanceof MainActivity) {
    		SlidingMenu slidingMenu = ((MainActivity)getActivity()).getSlidingMenu();
			slidingMenu.showContent();
			((MainActivity) getActivity()).switchContent(fragment,menu_id);
		}
	}
	/**
	 * 初始化相应的控件
	 * @param view 视图
	 */
	private void initView(View view) {
		// Starts empty so the field is non-null before the first history result replaces it.
		priceHistory = new ArrayList<Map<String,Object>>() ;
		imageView_set_oilprice_back = (ImageView) view.findViewById(R.id.imageView_set_oilprice_back);
		imageView_set_oilprice_list = (ImageView) view.findViewById(R.id.imageView_set_oilprice_list);
		imageView_set_oilprice_curve = (ImageView) view.findViewById(R.id.imageView_set_oilprice_curve);
		imageView_set_oilprice_save = (ImageView) view.findViewById(R.id.imageView_set_oilprice_save);
		textView_set_oilprice_date = (TextView) view.findViewById(R.id.textView_set_oilprice_date);
		editText_set_oilprice_price = (EditText) view.findViewById(R.id.editText_set_oilprice_price);
		linearLayout_set_oilprice_list = (LinearLayout) view.findViewById(R.id.linearLayout_set_oilprice_list);
		linearLayout_set_oilprice_curve = (LinearLayout) view.findViewById(R.id.linearLayout_set_oilprice_curve);
		linear_set_oilprice_datechoose = (RelativeLayout) view.findViewById(R.id.linear_set_oilprice_datechoose);
		listView_set_oilprice_histroy = (ListView) view.findViewById(R.id.listView_set_oilprice_histroy);
		imageView_set_oilprice_back.setOnClickListener(this);
		imageView_set_oilprice_save.setOnClickListener(this);
		imageView_set_oilprice_list.setOnClickListener(this);
		imageView_set_oilprice_curve.setOnClickListener(this);
		linear_set_oilprice_datechoose.setOnClickListener(this);
		
		// The screen opens in list mode: the list button is disabled and the curve button enabled,
		// the same state the list branch of onClick sets.
		imageView_set_oilprice_list.setEnabled(false);
		textView_set_oilprice_date.setText(DateNow.TimeNow());//初始化时间选择框中的时间
		imageView_set_oilprice_curve.setEnabled(true);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the fragment. Both threads send it the dialog show and dismiss codes, while save
	 * outcomes come only from SavePriceThread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.SUCCESS:
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.toast_set_oilprice), Toast.LENGTH_SHORT).show();
					showFramentSet();
					// The new price goes back to the calling activity as the "price" extra under
					// result code 8, and setResult is called before finish so the caller receives
					// it.
					Intent intent = new Intent(getActivity(), MainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("price", fuelprice);
					intent.putExtras(bundle);
					getActivity().setResult(8, intent);
					getActivity().finish();
				}
				break;
			// SavePriceThread sends 1 whenever the reply's RESULT is anything other than "1000",
			// including when it is absent.
			case 1:
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.toast_set_oilprice_fail), Toast.LENGTH_SHORT).show();
				}
				break;
			case HandlerInteger.DIALOG_SHOW:
				if(isAdded()){
					CustomProgress.show(getActivity(), "", true, false, null);
				}
				break;
			case HandlerInteger.DIALOG_DISMISS:
				CustomProgress.dismissDialog();
				break;
			case HandlerInteger.TIMEOUT:
					if(isAdded()){
						Toast.makeText(getActivity(), getResources().getString(R.string.net_noresponse), Toast.LENGTH_SHORT).show();
					}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Receives history outcomes from PriceHistoryThread and rebuilds both the list adapter and the
	 * curve chart from the same data.
	 */
	private Handler historyHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.SUCCESS:
				// msg.obj is set only on the success path, where it is the list already passed
				// through DateNow.getDownList.
				priceHistory = (List<Map<String, Object>>) msg.obj;
				 listView_set_oilprice_histroy.setAdapter(new FuelPriceAdapter(priceHistory, getActivity()));
				 try {
					 if(priceHistory != null){
						 FuelPriceSurfaceview fuelPriceSurfaceview = null;
						 // Clearing first keeps repeated fetches, such as each switch back to list
						 // mode, from stacking charts in the curve layout.
						 linearLayout_set_oilprice_curve.removeAllViews();
						 if(priceHistory.size() != 0){
							 // A single record is added twice, so the chart view gets two points;
							 // for example one entry at 7.5 gives the points 7.5 and 7.5.
							 if(priceHistory.size() == 1){
								 List<Map<String, Object>> curvePoints = new ArrayList<Map<String,Object>>();
								 curvePoints.add(priceHistory.get(0));
								 curvePoints.add(priceHistory.get(0));
								 fuelPriceSurfaceview = new FuelPriceSurfaceview(getActivity(), null, curvePoints);
								 linearLayout_set_oilprice_curve.addView(fuelPriceSurfaceview);
							 }else{								
								 fuelPriceSurfaceview = new FuelPriceSurfaceview(getActivity(), null, priceHistory);
								 linearLayout_set_oilprice_curve.addView(fuelPriceSurfaceview);
							 }
						 }
					}					
					} catch (Exception e) {
					}
				 break;
			case HandlerInteger.USER_NOTEXISTS:
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.toast_nouser), Toast.LENGTH_SHORT).show();
				}
				break;
			// Codes 2 and 3 show the same toast.
			case 2:
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.net_network_set_null), Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				if(isAdded()){
					Toast.makeText(getActivity(), getResources().getString(R.string.net_network_set_null), Toast.LENGTH_SHORT).show();
				}
				break;
			case HandlerInteger.TIMEOUT:
					if(isAdded()){
						Toast.makeText(getActivity(), getResources().getString(R.string.net_noresponse), Toast.LENGTH_SHORT).show();
					}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 校验并提交油价
	 */
	public void savePrice(){
		// The text is kept in the field so the success handler can return it to the caller.
		fuelprice = editText_set_oilprice_price.getText().toString();
		if("".equals(fuelprice)){
			if(isAdded()){
				Toast.makeText(getActivity(), getResources().getString(R.string.toast_set_fuelprice_null), Toast.LENGTH_SHORT).show();
			}
		}else{
			double price = Double.parseDouble(fuelprice);
			 // Bounds are inclusive: 3 and 15 pass, while 2.99 or 15.01 only show the limits toast
			 // and send nothing.
			 if(price < 3 || price > 15){
				 if(isAdded()){
					 Toast.makeText(getActivity(), getResources().getString(R.string.toast_set_fuelprice_limits), Toast.LENGTH_SHORT).show();
				 }
			 }else{
				 List<NameValuePair> params = new ArrayList<NameValuePair>();// 参数集合
				 params.add(new BasicNameValuePair("SERVICE", "51"));//SERVICE
				 params.add(new BasicNameValuePair("USER", username));//用户
				 params.add(new BasicNameValuePair("PRICES", fuelprice));//价格
				 // The date is whatever the date text view holds: the current time from initView,
				 // or the value the date picker wrote into it.
				 params.add(new BasicNameValuePair("DATE", textView_set_oilprice_date.getText().toString()));//时间
				 
				 // Without a network only a toast is shown, and no thread starts.
				 if(NetWorkWhetherConnect.isNetworkAvailable(getActivity())){
					 new SavePriceThread(params).start();
				 }else{
					 if(isAdded()){
						 Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
					 }
				 }
			 }
		}
	}
	/**
	 * Posts the SERVICE 51 save request off the UI thread and reports through handler.
	 */
	class SavePriceThread extends Thread implements Runnable{
		private List<NameValuePair> params;
		public SavePriceThread(List<NameValuePair> params) {
			this.params = params;
		}
		@Override
		public void run() {
			// The dialog is shown first. Each handled path below sends DIALOG_DISMISS before its
			// outcome message, so the dialog is closed before the toast or finish.
			handler.sendEmptyMessage(HandlerInteger.DIALOG_SHOW);
			try {
				byte[] data =  HttpClientHelper.doPostSubmit("https://server.example:5566", params);// 请求网络
				if(data != null){
					Message msg = new Message();
					String jsonString = new String(data);
					Map<String,Object> map = JsonHelper.jsonStringToMap(jsonString, new String[] {"RESULT"}, null);
					// Calling equals on the literal means a missing RESULT gives code 1 rather
					// than a failure.
					if("1000".equals(map.get("RESULT"))){
						msg.what = HandlerInteger.SUCCESS;
					}else{
						msg.what = 1;
					}
					handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
		    		handler.sendMessage(msg);
		    	}else{
		    		handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
		    		handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
		    	}	
		
				
			} catch (SocketException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
				handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
				handler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			}
			
		}
	}
	/**
	 * Runs when the view is created and each time list mode is chosen, each run starting a new
	 * PriceHistoryThread.
	 */
	private void getNetOilPrice(){
		 List<NameValuePair> params = new ArrayList<NameValuePair>();// 参数集合
		 params.add(new BasicNameValuePair("SERVICE", "50"));
		 params.add(new BasicNameValuePair("USER", username));
		 editText_set_oilprice_price.setFocusable(true);
		 if(NetWorkWhetherConnect.isNetworkAvailable(getActivity())){
			 new PriceHistoryThread(params).start();
		 }else{
			 Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		 }
	}
	/*
	 * 获取历史油价
	 */
	class PriceHistoryThread extends Thread implements Runnable{
		/**
		 * This posts SERVICE 50 to fetch the price history. Results reach the UI only through
		 * historyHandler.
		 */
		private List<NameValuePair> params;
		/**
		 * The params are built by getNetOilPrice and hold only SERVICE and USER.
		 */
		public PriceHistoryThread(List<NameValuePair> params) {
			this.params = params;
		}
		@Override
		public void run() {
			handler.sendEmptyMessage(HandlerInteger.DIALOG_SHOW);
			// No Runnable target is passed to this Thread, so super.run() does nothing here.
			super.run();
			try {
				byte [] data = HttpClientHelper.doPostSubmit("https://server.example:5566", params);
				 if(data != null){
					 Message message = new Message();
					 String jsonString = new String(data);
					 Map <String , Object> map = JsonHelper.jsonStringToMap(jsonString, new String[] {"RESULT","COUNT"},null);
					 // Outcomes become historyHandler codes: RESULT "1000" with COUNT "0" or an empty
					 // list gives 3. A non-empty list gives 0. "1001" gives 1, and "9999" gives 2.
					 // These are separate ifs, so a later match overwrites an earlier one.
					 if(map.get("RESULT") != null){
						 if(map.get("RESULT").equals("1000")){
							 // COUNT is checked before the PRICES array is parsed, so a zero count
							 // skips list parsing entirely.
							 if(map.get("COUNT").equals("0")){
								 message.what = 3;
							 }else{
								 List<Map<String, Object>> list = JsonHelper.jsonStringToList(jsonString, new String[] {"TIME","PRICE"}, "PRICES");
								 if(list != null){									 
									 if(list.size() != 0){
										 // The list is passed through DateNow.getDownList keyed on
										 // TIME before being handed to the UI.
										 list = DateNow.getDownList(list , "TIME");
										 message.obj = list;
										 message.what = HandlerInteger.SUCCESS;
									 }else{
										 message.what = 3;
									 }
								 }else{
									 message.what = 3;
								 }
							 }
						 }
						 if(map.get("RESULT").equals("1001")){
							 message.what = HandlerInteger.USER_NOTEXISTS;
						 }
						 if(map.get("RESULT").equals("9999")){
							 message.what = 2;
						 }
					 }else{
						// A reply without RESULT gets code 3, the same toast as an empty history.
						message.what = 3; 
					 }
					// The progress dialog is driven through handler even here, while the history
					// result goes to historyHandler.
					handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
					historyHandler.sendMessage(message);
				 }else{
		    		handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
		    		// As in SavePriceThread, a null reply or a caught socket or JSON error becomes
		    		// a TIMEOUT, here delivered to historyHandler.
		    		historyHandler.sendEmptyMessage(HandlerInteger.TIMEOUT);
				 }
			} catch (SocketException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
				historyHandler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
				historyHandler.sendEmptyMessage(HandlerInteger.TIMEOUT);
			}
		}
	}
	/**
	 * 视图点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_set_oilprice_back:
			// Back closes the whole host activity without setting a result.
			getActivity().finish();
			break;
		case R.id.imageView_set_oilprice_save://保存
			savePrice();
			break;
		case R.id.linear_set_oilprice_datechoose://时间
			// The picker writes into the same text view that savePrice reads for the DATE
			// parameter.
			DateNow.setDatePickDialog(textView_set_oilprice_date, getActivity());
			break;
		case R.id.imageView_set_oilprice_list://列表
			// Switching to list mode also starts a new history fetch, which rebuilds the curve
			// too.
			imageView_set_oilprice_list.setEnabled(false);
			imageView_set_oilprice_curve.setEnabled(true);
			linearLayout_set_oilprice_list.setVisibility(View.VISIBLE);
			linearLayout_set_oilprice_curve.setVisibility(View.GONE);
			getNetOilPrice();
			break;
		case R.id.imageView_set_oilprice_curve://线性图
			// Curve mode only swaps visibility and shows the chart built by the last successful
			// fetch, without a new request.
			imageView_set_oilprice_list.setEnabled(true);
			imageView_set_oilprice_curve.setEnabled(false);
			linearLayout_set_oilprice_list.setVisibility(View.GONE);
			linearLayout_set_oilprice_curve.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

}
