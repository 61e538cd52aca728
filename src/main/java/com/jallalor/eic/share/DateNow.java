/*
 * Stateless static helpers shared across pages, grouped loosely by topic. Date helpers read and
 * write TextViews in yyyy-MM-dd, and the picker dialog can start a caller-supplied thread to
 * reload data. Duration helpers split a second count into hours and minutes or minutes and
 * seconds. Query-string helpers build SERVICE/USER key-value strings for requests and share links.
 * jiupian converts device GPS points for Baidu map display through two chained coordinate
 * transforms.
 */
package com.jallalor.eic.share;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.jallalor.eic.activity.CarBrandActivity;
import com.jallalor.eic.activity.R;
import com.jallalor.eic.activity.SnBoundActivity;
import com.jallalor.eic.dialog.DeviceDialog;
import com.jallalor.eic.intent.IntentArgument;
import com.jallalor.eic.utils.Config;
import com.jallalor.eic.utils.JudgeTemp;
import com.jallalor.eic.view.ToastView;

/**
 * 各页面共用的小工具：日期、时长、数字、分享文字、对话框、屏幕尺寸等
 */
public class DateNow {
	/**
	 * Milliseconds in a day, used as the divisor when turning a millisecond gap into a day count.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/** 今天，yyyy-MM-dd */
	public static String TimeNow() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** 两个 yyyy-MM-dd 日期相差的天数（结束减开始，开始在后时为负） */
	public static long getTwoTimeLone(TextView start, TextView end) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		long from = format.parse(start.getText().toString()).getTime();
		long to = format.parse(end.getText().toString()).getTime();
		// Rounding rather than truncating absorbs clock-change hours: a 23-hour or 25-hour span
		// between consecutive dates still gives 1. Two days apart gives 172800000 / 86400000 = 2.
		// Unparseable text throws ParseException to the caller.
		return Math.round((to - from) / (double) DAY);
	}

	/** 选日期，确定后把 yyyy-MM-dd 写进 textView */
	public static void setDatePickDialog(TextView textView, Context context) {
		// A null thread means only the chosen date is written back.
		setDatePickDialogThread(textView, null, context);
	}

	/** 选日期，确定后写进 textView 并启动 thread 重新取数据 */
	public static void setDatePickDialogThread(final TextView textView, final Thread thread, Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.main, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		Calendar calendar = Calendar.getInstance();
		try {
			// Presets the picker to the date already shown, so reopening the dialog starts where
			// the user left off.
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(textView.getText().toString()));
		} catch (ParseException e) {
			// 不是日期时从今天开始选
		}
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		new AlertDialog.Builder(context).setView(view).setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// DatePicker months are zero-based, so +1 is needed. Month index 0 and day
						// 7 render as "-01-07" after the four-digit year.
						textView.setText(String.format("%04d-%02d-%02d", datePicker.getYear(),
								datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
						if (thread != null) {
							// A Thread can be started only once, so each dialog needs a fresh
							// thread; confirming twice with the same one throws
							// IllegalThreadStateException.
							thread.start();
						}
					}
				}).show();
	}

	/** MD5，32 位小写十六进制 */
	public static String encryptionMD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// Masking turns the signed byte into 0–255 so each byte prints as exactly two hex
				// digits; 16 digest bytes give 32 characters.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			// The platform is required to support MD5 and UTF-8, so these checked exceptions are
			// rethrown unchecked instead of being declared.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 11 位手机号 */
	public static boolean isMobilePhone(String phone) {
		// matches() checks the whole string: a 1, then a digit from 3 to 9, then nine digits, 11
		// in total. A 1 followed by a 2 fails, as do null and spaces.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** 屏幕宽度（像素） */
	public static int px(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度（像素） */
	public static int py(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 量出 view 的高度 */
	public static int measureHeight(View view) {
		// Zero specs mean UNSPECIFIED, so the view reports its natural height unconstrained by any
		// parent.
		view.measure(0, 0);
		return view.getMeasuredHeight();
	}

	/** ScrollView 里的 ListView：高度设为所有行的高度之和 */
	public static void setListHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is inflated fresh through getView with a null convertView, so the cost
			// grows with the number of rows.
			height += measureHeight(adapter.getView(i, null, listView));
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows have n−1 dividers: 3 rows of 40 px with 2 px dividers give 124. max() keeps an
		// empty adapter at 0 rather than minus one divider.
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	public static void hidesoftKeyBoard(EditText editText, Context context) {
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token ties the hide request to the window holding this EditText.
		manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/** 保留两位小数 */
	public static double bumberDouble(double d) {
		// valueOf goes through the decimal string, so 2.675 becomes 2.68 with HALF_UP instead of
		// suffering binary rounding error.
		return BigDecimal.valueOf(d).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** 平均速度 km/h（里程 km，时间秒） */
	public static double averageSpeed(double miles, double seconds) {
		if (seconds <= 0) {
			return 0;
		}
		// Kilometres times 3600 over seconds gives km/h: 30 km in 1800 s → 60.0. Zero or negative
		// time returns 0 instead of dividing.
		return bumberDouble(miles * 3600 / seconds);
	}

	public static float getMaxValue(float[] data) {
		// Seeding with data[0] means an empty array throws ArrayIndexOutOfBoundsException; the
		// same holds for getMinValue.
		float max = data[0];
		for (float f : data) {
			max = Math.max(max, f);
		}
		return max;
	}

	public static float getMinValue(float[] data) {
		float min = data[0];
		for (float f : data) {
			min = Math.min(min, f);
		}
		return min;
	}

	/** 按 key 的值升序排（日期） */
	public static List<Map<String, Object>> getUpList(List<Map<String, Object>> list, final String key) {
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> m1, Map<String, Object> m2) {
				// Values compare as text, so a missing key sorts as "null", and numbers compare
				// digit by digit. Fixed-width yyyy-MM-dd strings still sort in date order.
				return String.valueOf(m1.get(key)).compareTo(String.valueOf(m2.get(key)));
			}
		});
		// The list is sorted in place, and the same instance is returned.
		return list;
	}

	/** 日期重新排序,降序排 */
	public static List<Map<String, Object>> getDownList(List<Map<String, Object>> list, String key) {
		getUpList(list, key);
		// Reversing the ascending result also reverses the relative order of entries with equal
		// keys.
		Collections.reverse(list);
		return list;
	}

	/** 搜索历史：存的每一个值（"地名==城市"） */
	public static List<String> getHistorylist(SharedPreferences preferences) {
		List<String> list = new ArrayList<String>();
		// Keys are ignored; the order follows whatever iteration order the map from getAll has.
		for (Object value : preferences.getAll().values()) {
			list.add(String.valueOf(value));
		}
		return list;
	}

	/** 时长（秒）显示成“时、分”或“分、秒” */
	public static void setText(TextView textView, int seconds) {
		textView.setText(getDurationText(seconds));
	}

	public static String getDurationText(int seconds) {
		// 3725 s gives "1小时2分" with the seconds dropped; 125 s gives "2分5秒".
		if (seconds >= 3600) {
			return seconds / 3600 + "小时" + seconds % 3600 / 60 + "分";
		}
		return seconds / 60 + "分" + seconds % 60 + "秒";
	}

	/** 时长（秒）分成两组数值和单位 */
	public static void setDurationParts(int seconds, TextView value1, TextView unit1, TextView value2, TextView unit2) {
		// Uses the same one-hour split as getDurationText, but writes numbers and units into
		// separate views.
		if (seconds >= 3600) {
			value1.setText(seconds / 3600 + "");
			unit1.setText("小时");
			value2.setText(seconds % 3600 / 60 + "");
			unit2.setText("分");
		} else {
			value1.setText(seconds / 60 + "");
			unit1.setText("分");
			value2.setText(seconds % 60 + "");
			unit2.setText("秒");
		}
	}

	/** 性别代码显示成文字 */
	public static void setSex(TextView textView, String gender) {
		// Calling equals on the constants means a null gender falls through to the empty text.
		if (Config.SEX_MAN.equals(gender)) {
			textView.setText(R.string.set_man);
		} else if (Config.SEX_WOMAN.equals(gender)) {
			textView.setText(R.string.set_woman);
		} else if (Config.SEX_OTHER.equals(gender)) {
			textView.setText(R.string.set_sex_other);
		} else {
			textView.setText("");
		}
	}

	/** 油价输入：最多两位小数 */
	public static void limitNum(final EditText editText, Context context) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (text.startsWith(".")) {
					// Inserting triggers afterTextChanged again, which then sees "0.5" (from ".5")
					// and leaves it alone.
					s.insert(0, "0");
				} else if (text.contains(".") && text.length() - text.indexOf('.') > 3) {
					// "3.14159": the dot is at 1, length 7, and 6 > 3, so everything from index 4
					// is deleted, leaving "3.14".
					s.delete(text.indexOf('.') + 3, text.length());
				}
			}
		});
	}

	public static int versionApi() {
		return Build.VERSION.SDK_INT;
	}

	public static void setWebStyle(WebView webView, String url) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.loadUrl(url);
		// With a WebViewClient set, links open inside this WebView instead of handing the URL to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		// Together, wide viewport and overview mode scale the page to fit the view width.
		settings.setLoadWithOverviewMode(true);
	}

	/** 购买设备：拨打购买热线 */
	public static void buyDeviceToPhone(Context context) {
		// ACTION_DIAL only fills in the dialer; the user still places the call.
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + context.getString(R.string.about_buyhotlinereal)));
		context.startActivity(intent);
	}

	/**
	 * 没有设备（mode 0：绑定设备）或没有车型（mode 1：选车型）时的提示框
	 * @param cancelText 取消按钮的文字，null 用默认
	 * @param content 绑定（设置）按钮的文字
	 */
	public static void showDeviceDialog(final Activity activity, String cancelText, final int mode, String title,
			String content) {
		DeviceDialog.showDialog(activity, cancelText, content, title, mode, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only cancel and finish close the dialog; buying opens the dialer and leaves the
				// dialog up.
				switch (v.getId()) {
				case R.id.button_cancle:
					DeviceDialog.dismissDialog();
					break;
				case R.id.button_buy_device:
					buyDeviceToPhone(activity);
					break;
				case R.id.button_finish:
					DeviceDialog.dismissDialog();
					Intent intent;
					// Any mode other than the choose mode leads to device binding, with a null
					// "snname" extra.
					if (mode == JudgeTemp.DIALOG_MODE_CHOOSE) {
						intent = new Intent(activity, CarBrandActivity.class);
					} else {
						intent = new Intent(activity, SnBoundActivity.class);
						intent.putExtra("snname", (String) null);
					}
					// Both targets receive 1 under this key.
					intent.putExtra(IntentArgument.INTENT_CARMODE_BOUND, 1);
					activity.startActivity(intent);
					break;
				}
			}
		});
	}

	/** 体验账号不能用的功能 */
	public static void showVistor(Context context) {
		ToastView.setToast(context, "体验账号不能使用此功能，请注册后使用");
	}

	public static String stringToBarString(String service, String user, String date, String type) {
		// Values are joined as given, with no URL encoding; stringToAscallString does that
		// encoding when needed.
		return "SERVICE=" + service + "&USER=" + user + "&DATE=" + date + "&TYPE=" + type;
	}

	public static String stringToReplayString(String service, String user, String start, String end) {
		return "SERVICE=" + service + "&USER=" + user + "&STARTTIME=" + start + "&ENDTIME=" + end;
	}

	public static String stringToStrString(String service, String user, String start, String end) {
		// Same keys and layout as stringToReplayString.
		return stringToReplayString(service, user, start, end);
	}

	/** 转成只有 ASCII 字符、能放进网址的字符串 */
	public static String stringToAscallString(String s) {
		try {
			// Form encoding: a space becomes "+", and each non-ASCII character becomes its UTF-8
			// bytes as %XX.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 分享的网址 */
	public static String stringToShare(String url, String query) {
		return url + "?" + query;
	}

	/** 柱状图的分享文字：最小值和最大值 */
	public static String setShareBarContent(Context context, String minLabel, String maxLabel, String who,
			String unit, float[] data) {
		// Only the extremes appear: data {3, 7.5} yields
		// who+minLabel+"3.0"+unit+","+maxLabel+"7.5"+unit. An empty array throws.
		return who + minLabel + getMinValue(data) + unit + "," + maxLabel + getMaxValue(data) + unit;
	}

	/** 路线记录的分享文字：里程、用时、急加速和急减速次数 */
	public static String getShareContent(Context context, TextView miles, String useTime, TextView up,
			TextView down) {
		// Joined in the order distance, time used, hard accelerations, hard braking, with comma
		// separators and the unit strings after each number.
		return context.getString(R.string.share_drive) + miles.getText() + context.getString(R.string.unit_gongli)
				+ "," + context.getString(R.string.share_use) + useTime + ","
				+ context.getString(R.string.record_statistical_fastup) + up.getText()
				+ context.getString(R.string.unit_ci) + ","
				+ context.getString(R.string.record_statistical_fastdown) + down.getText()
				+ context.getString(R.string.unit_ci);
	}

	/** 纠偏：设备的 GPS 坐标（WGS-84）转成百度地图坐标（BD-09） */
	public static LatLng jiupian(LatLng point) {
		// Two stages run in sequence: an ellipsoid-based offset first, then a polar-form shift.
		// The constants are used exactly as written.
		double a = 6378245.0, ee = 0.00669342162296594323;
		double lat = point.latitude, lon = point.longitude;
		// WGS-84 → GCJ-02
		double dLat = offsetLat(lon - 105.0, lat - 35.0);
		double dLon = offsetLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		// These lines scale the polynomial offsets by latitude-dependent ellipsoid terms; the
		// factor 180/π yields degrees to add to the input.
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
		double x = lon + dLon, y = lat + dLat;
		// GCJ-02 → BD-09
		double xPi = Math.PI * 3000.0 / 180.0;
		// The second stage works in polar form: the radius and angle each get a small sine or
		// cosine nudge before conversion back.
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
		// LatLng takes latitude first, so the sine term, shifted by 0.006, is the latitude and the
		// cosine term, shifted by 0.0065, is the longitude.
		return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}

	/**
	 * Pure functions of the shifted coordinates, evaluated for any input with no range test, so
	 * every point gets the same transform.
	 */
	private static double offsetLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double offsetLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
