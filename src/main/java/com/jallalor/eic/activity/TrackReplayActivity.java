/*
 * Downloads one recorded trip's GPS points and statistics from a server on a background thread,
 * then draws and replays them on a Baidu map. onCreate builds the views and map, chooses the
 * username, and starts MyThread when a network is available. MyThread posts the request built by
 * getNetInfo, parses the JSON into a ReplayInfo and sends a result code to handler, whose SUCCESS
 * branch calls showUi to draw markers, the polyline and the statistics. The play button starts a
 * thread that walks replayIndex along list_track once per second, reporting through
 * progressHandler, the seek bar and replayEndHandler. The stopReplay and playing flags,
 * replayIndex and the two point lists are shared between that thread and the UI callbacks.
 */
package com.jallalor.eic.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.jallalor.eic.activity.R;
import com.jallalor.eic.dialog.AlertDialogNotify;
import com.jallalor.eic.helper.HttpClientHelper;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.infor.ReplayInfo;
import com.jallalor.eic.infor.ToReplaySerializable;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.share.BaiduInfo;
import com.jallalor.eic.share.DateNow;
import com.jallalor.eic.share.ShareContent;
import com.jallalor.eic.sharepreference.SharePreferenceUtils;
import com.jallalor.eic.utils.Config;
import com.jallalor.eic.utils.HandlerInteger;
import com.jallalor.eic.utils.Service;
import com.jallalor.eic.view.CustomProgress;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class TrackReplayActivity extends BaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private SeekBar seekBar_replay;
	private TextView textView_replay_time;
	private TextView textView_replay_speed;
	private TextView textView_replay_fastup;
	private TextView textView_replay_fastdown;
	private TextView textView_replay_idingspeed1;
	private TextView textView_replay_idingspeed2;
	private TextView textView_replay_idingspeed3;
	private TextView textView_replay_idingspeed4;
	private TextView textView_replay_averagespeed;
	private TextView textView_replay_maxspeed;
	private TextView textView_replay_maxzhuan;
	private TextView textView_replay_time2;
	private TextView replay_date;
	private TextView replay_drive;
	private TextView textView_replay_oil;
	private TextView textView_replay_usertime1;
	private TextView textView_replay_usertime2;
	private TextView textView_replay_usertime3;
	private TextView textView_replay_usertime4;
	private TextView textView_replay_oilprice;
	private TextView textView_replay_hundredoil;
	private TextView textView_record_hundred_passup;
	private TextView textView_record_hundred_passdown;
	private TextView textView_replay_fueltime;
	private LinearLayout linear_replay_share;
	/**
	 * Value sent as USER in getNetInfo and used in the share link; taken from the saved bundle on
	 * recreation, otherwise from SharePreferenceUtils, and saved again in onSaveInstanceState.
	 */
	private String username;
	private ImageView imageView_replay_show;
	private ImageView imageView_replay_play;
	private ImageView imageView_replay_back;
	private LinearLayout linear_replay_qipao;
	/**
	 * The "replay" extra of the launching intent, read lazily in showFourContent and onClick; it
	 * supplies the start and end times and the trip totals shown as text.
	 */
	ToReplaySerializable replaySerializable;
	private ImageView imageView_replay_show_content;
	private LinearLayout linear_content;

	private ReplayInfo replayInfo;
	/**
	 * One map per GPS point with keys TIME, LONGITUDE, SPEED, STATUS, LATITUDE and OILCONSUM, set
	 * by handler on SUCCESS; the index of a point here matches its index in list_track and the
	 * seek bar progress.
	 */
	private List<Map<String, Object>> list_result;
	/**
	 * Trip statistics read from the top level of the response; a non-null value is what lets the
	 * play and share buttons act.
	 */
	private Map<String, Object> map_result;

	private BitmapDescriptor icon_car;
	/**
	 * Converted positions appended in showUi, in the same order as list_result; read by the replay
	 * thread, onProgressChanged and onStart.
	 */
	private ArrayList<LatLng> list_track = new ArrayList<LatLng>();
	/**
	 * Last position given to the car marker; the imageView_replay_show button recentres the map on
	 * it.
	 */
	private LatLng latlng;
	/**
	 * The moving car marker added in showUi; the replay thread and onProgressChanged move it with
	 * setPosition.
	 */
	Marker changeMarker;

	MarkerOptions option;
	/**
	 * Current point index, written by onProgressChanged on the UI side and by the replay thread's
	 * loop, so either side can move the replay position.
	 */
	private int replayIndex = 0;
	/**
	 * 0 when idle and 1 while the replay thread runs; the play button uses it to choose between
	 * starting and pausing, and onStart and onPause reset it to 0.
	 */
	private int playing = 0;
	/**
	 * Last replay thread started; the back button only checks it for null before raising
	 * stopReplay.
	 */
	private Thread thread;
	/**
	 * 1 asks the replay thread to stop. The thread resets it to 0 when it stops, and onResume also
	 * clears it.
	 */
	private int stopReplay = 0;
	/**
	 * 0 shows linear_content with the fullscreen icon, 1 hides it with the zoom icon; the click
	 * handler flips it and onStart reapplies it.
	 */
	private int showContent = 0;

	private static final String TAG = "TrackReplayActivity";

	/**
	 * Receives MyThread's result codes on the main thread, so view changes happen there and not on
	 * the network thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.SUCCESS:
				// msg.obj carries the ReplayInfo built by MyThread.
				replayInfo = (ReplayInfo) msg.obj;
				list_result = replayInfo.getList_replay();
				map_result = replayInfo.getMap_replay();
				Log.i("========TrackReplayActivity","===list_result===="+String.valueOf(list_result));
				showUi();
				break;
			// Server answered RESULT 1001: the share bar is hidden, a toast shown and the activity
			// closed.
			case HandlerInteger.USER_NOTEXISTS:
				linear_replay_share.setVisibility(View.INVISIBLE);
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.record_usernameNullExists),
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Sent by MyThread when the server reports COUNT 0 or -1, or when the point list is
			// null or empty; the dialog gets the play button and seek bar as arguments.
			case 3:
				linear_replay_share.setVisibility(View.INVISIBLE);
				new AlertDialogNotify(
						TrackReplayActivity.this,
						getResources().getString(R.string.manager_record_noroute),
						imageView_replay_play,seekBar_replay).creatDialog();
				break;
			case HandlerInteger.DIALOG_SHOW:
				CustomProgress.show(TrackReplayActivity.this, "", true, false, null);
				break;
			case HandlerInteger.DIALOG_DISMISS:
				CustomProgress.dismissDialog();
				break;
			// MyThread also sends this code for a null response, a caught exception, or a RESULT
			// no branch handles, since that is the starting value of msg.what.
			case HandlerInteger.TIMEOUT:
				linear_replay_share.setVisibility(View.INVISIBLE);
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.net_noresponse), Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The replay thread posts each step's index here so the time, speed and fuel text are set on
	 * the main thread; any exception, such as a TIME value without a space, leaves the text
	 * unchanged.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					int index = (Integer) msg.obj;

					textView_replay_time.setText(list_result
							.get(index).get("TIME").toString().split(" ")[1]);
					textView_replay_speed.setText((list_result
							.get(index).get("SPEED").toString())
							+ getResources().getString(R.string.unit_kmh));
					// The date text always comes from point 0, whatever index is playing.
					textView_replay_time2
							.setText(list_result.get(0)
									.get("TIME").toString().split(" ")[0]);
					textView_replay_fueltime
							.setText(list_result
									.get(index).get("OILCONSUM").toString());
				} catch (Exception e) {
				}
				break;
			}
		}
	};

	/**
	 * Posted once by the replay thread after its loop passes the last point, never on a stop
	 * request.
	 */
	private Handler replayEndHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// Runs after playback reached the end: resets the play button, shows the car
					// marker and recentres the map on replayIndex.
					playing = 0;
					imageView_replay_play
							.setImageResource(R.drawable.replay_play);
					Log.i("=====TrackReplayActivity","===list_track===="+String.valueOf(list_track)+"======="+replayIndex);
					latlng = list_track.get(replayIndex);
					changeMarker.setVisible(true);
					MapStatusUpdate status = MapStatusUpdateFactory
							.newMapStatus(new MapStatus.Builder()
									.target(latlng).build());
					mBaiduMap.animateMapStatus(status);
				} catch (Exception e) {

				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The Baidu SDK is initialized before the layout holding the MapView is inflated.
		SDKInitializer.initialize(this.getApplicationContext());
		setContentView(R.layout.activity_track_replay);
		initView();
		// showBaidu reads mMapView, so this lookup has to run before it.
		mMapView = (MapView) findViewById(R.id.bmapView);
		showBaidu();
		
		// A recreated activity keeps the username it had; a fresh start reads the stored one.
		if(savedInstanceBundle!=null){
			username = savedInstanceBundle.getString("username");
		}
		else{
			username = SharePreferenceUtils.getUsername(TrackReplayActivity.this);
		}
		
		BaiduInfo.getStartCenter(mBaiduMap, this, 2);

		// Without a network nothing is downloaded, map_result stays null and the play and share
		// buttons do nothing.
		if (NetWorkWhetherConnect.isNetworkAvailable(getApplicationContext())) {
			new MyThread().start();
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Called from handler after SUCCESS. Every step sits in one try block, so an empty list_result
	 * makes get(0) throw and nothing is drawn, and an exception in showFourContent skips the seek
	 * bar, track, text and car marker steps after it.
	 */
	public void showUi() {
		try {

			if (list_result != null && list_result.size() != 0) {
				linear_replay_share.setVisibility(View.VISIBLE);
			} else {
				linear_replay_share.setVisibility(View.INVISIBLE);
			}
			

			LatLng start = new LatLng(Double.parseDouble(list_result.get(0)
					.get("LATITUDE").toString()), Double
					.parseDouble(list_result.get(0).get("LONGITUDE").toString()));
			LatLng end = new LatLng(Double.parseDouble(list_result
					.get(list_result.size() - 1).get("LATITUDE").toString()),
					Double.parseDouble(list_result.get(list_result.size() - 1)
							.get("LONGITUDE").toString()));

			// Every position passes through DateNow.jiupian before reaching the map. So the start
			// and end markers, the polyline and list_track all use the same converted coordinates.
			LatLng startLatLng = DateNow.jiupian(start);
			LatLng endLatLng = DateNow.jiupian(end);
			BaiduInfo.setStartAndEndToMap(startLatLng, endLatLng, mBaiduMap);

			// Fills the statistics panel before the seek bar range is set; see the try block note
			// on failures.
			showFourContent(map_result);

			// Max is size - 1, so progress indexes list_result and list_track directly: 50 points
			// give progress 0 to 49.
			seekBar_replay.setMax(list_result.size() - 1);

			for (int i = 0; i < list_result.size(); i++) {
				LatLng latlng_dat = new LatLng(Double.parseDouble(list_result
						.get(i).get("LATITUDE").toString()), Double
						.parseDouble(list_result.get(i).get("LONGITUDE")
								.toString()));
				list_track.add(DateNow.jiupian(latlng_dat));
			}

			// A one-point track is padded to two equal entries. So list_track can hold one more entry
			// than list_result, while the seek bar max stays 0.
			if (list_track != null && list_track.size() == 1) {
				list_track.add(list_track.get(0));
			}


			// TIME is split on spaces: token 0 goes to the date field and token 1 to the time
			// field.
			textView_replay_time2.setText(list_result.get(0).get("TIME")
					.toString().split(" ")[0]);
			textView_replay_time.setText(list_result.get(0).get("TIME")
					.toString().split(" ")[1]);
			textView_replay_fueltime.setText(list_result.get(0).get("OILCONSUM").toString());
			textView_replay_speed
					.setText((list_result.get(0).get("SPEED").toString())
							+ getResources().getString(R.string.unit_kmh));


			try {
				putStartMarker(startLatLng);
				putEndMarker(endLatLng);
				addTrackLine(list_result);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// After the padding above, list_track is empty only when list_result had no parseable
			// points, in which case the earlier get(0) has already thrown.
			if (list_track.size() != 0) {
				latlng = list_track.get(replayIndex);
				// The moving car marker starts at replayIndex, which is 0 on first load.
				option = new MarkerOptions().position(latlng).icon(icon_car);
				changeMarker = (Marker) mBaiduMap.addOverlay(option);
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new start always shows the idle state, since the replay thread stops on onPause.
		playing = 0;
		if (showContent == 0) {
			imageView_replay_show_content
					.setImageResource(R.drawable.replay_fullscreen);
			linear_content.setVisibility(View.VISIBLE);
		} else if (showContent == 1) {
			imageView_replay_show_content
					.setImageResource(R.drawable.replay_zoom);
			linear_content.setVisibility(View.GONE);
		} else {
			imageView_replay_show_content
					.setImageResource(R.drawable.replay_fullscreen);
			linear_content.setVisibility(View.VISIBLE);
		}

		// The car marker is re-added only under the condition below; exceptions from it are
		// swallowed so onStart always completes.
		if (list_track.size() != 0) {
			latlng = list_track.get(replayIndex);
			try {
				if (changeMarker == null && !changeMarker.isVisible()) {
					option = new MarkerOptions().position(latlng).icon(icon_car);
					changeMarker = (Marker) mBaiduMap.addOverlay(option);
				}
			} catch (Exception e) {
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// MapView needs its lifecycle calls forwarded from the activity; onResume and onDestroy do
		// the same.
		mMapView.onPause();
		playing = 0;
		imageView_replay_play.setImageResource(R.drawable.replay_play);
		// Asks any running replay thread to stop at its next check, so playback halts when the
		// activity leaves the screen.
		stopReplay = 1;
		// Thread.interrupted() only clears the calling thread's own interrupt flag. The replay
		// thread stops because of stopReplay = 1, which it reads once per step.
		Thread.interrupted();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// Clears a pending stop request so the next play tap is not cut short on its first step.
		stopReplay = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the username is saved; the track is downloaded again in onCreate after recreation.
		outState.putString("username", username);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		username = savedInstanceState.getString("username");
	}

	/**
	 * Gets the map from mMapView and applies the shared BaiduInfo setup with zoom level 18.
	 */
	public void showBaidu() {
		mBaiduMap = mMapView.getMap();
		BaiduInfo.zoomInAndOut(mMapView);
		BaiduInfo.removeViewLogo(mMapView);
		BaiduInfo.setPercent(mBaiduMap, 18);
	}

	/**
	 * Fills the statistics panel from dat and from replaySerializable; a missing key makes
	 * toString throw, which the caller showUi swallows.
	 */
	public void showFourContent(Map<String, Object> dat) {
		if (replaySerializable == null) {
			replaySerializable = (ToReplaySerializable) getIntent().getExtras()
					.getSerializable("replay");
		}

		// Empty or negative counts show "0" for both the count and the per-100 value.
		if ("".equals((dat.get("HARDACCELERATION").toString()))) {
			textView_replay_fastup.setText("0");
			textView_record_hundred_passup.setText("0");
		} else if (Integer.parseInt(dat.get("HARDACCELERATION").toString()) < 0) {
			textView_replay_fastup.setText("0");
			textView_record_hundred_passup.setText("0");
		} else {

			textView_replay_fastup.setText(dat.get("HARDACCELERATION")
					.toString());
			// A drive of 0 shows "0" instead of dividing; a double division by zero would give
			// Infinity and cast to Integer.MAX_VALUE.
			if (Double.parseDouble(replaySerializable.getDrive()) == 0) {
				textView_record_hundred_passup.setText("0");
			} else {

				// Events per 100 of drive, rounded up: 3 events over a drive of "12.5" give 3 /
				// 12.5 * 100 = 24, and 2 over "3" give 66.67, shown as 67.
				textView_record_hundred_passup.setText(""
						+ (int) Math.ceil((Integer.parseInt(dat.get(
								"HARDACCELERATION").toString()) / Double
								.parseDouble(replaySerializable.getDrive()))
								* 100));
			}
		}

		if ("".equals((dat.get("RAPIDDECELERATION").toString()))) {
			textView_replay_fastdown.setText("0");
			textView_record_hundred_passdown.setText("0");
		} else if (Integer.parseInt(dat.get("RAPIDDECELERATION").toString()) < 0) {
			textView_replay_fastdown.setText("0");
			textView_record_hundred_passdown.setText("0");
		} else {

			textView_replay_fastdown.setText(dat.get("RAPIDDECELERATION")
					.toString());
			if (Double.parseDouble(replaySerializable.getDrive()) == 0) {
				textView_record_hundred_passdown.setText("0");
			} else {
				textView_record_hundred_passdown
						.setText(""
								+ (int) Math.ceil((Integer.parseInt(dat.get(
										"RAPIDDECELERATION").toString()) / Double
										.parseDouble(replaySerializable
												.getDrive())) * 100));
			}
		}

		// An empty value shows "--"; at 120 or more the background switches to the danger
		// drawable, and no branch here sets it back.
		if ("".equals((dat.get("TOPSPEED").toString()))) {
			textView_replay_maxspeed.setText("--");
		} else {
			if (Double.parseDouble(dat.get("TOPSPEED").toString()) >= 120) {
				textView_replay_maxspeed
						.setBackgroundResource(R.drawable.replay_max_speed_danger);
			}
			textView_replay_maxspeed.setText(dat.get("TOPSPEED").toString());
		}

		if ("".equals((dat.get("MAXIMUMSPEED").toString()))) {
			textView_replay_maxzhuan.setText("--");
		} else {
			// Same rule as TOPSPEED, with 4500 as the threshold.
			if (Double.parseDouble(dat.get("MAXIMUMSPEED").toString()) >= 4500) {
				textView_replay_maxzhuan
						.setBackgroundResource(R.drawable.replay_max_speed_danger);
			}
			textView_replay_maxzhuan.setText(dat.get("MAXIMUMSPEED").toString());
		}

		// getIdTime must hold a whole number; a decimal such as "1.5" makes parseInt throw.
		int idleTime = Integer.parseInt(replaySerializable.getIdTime());
    
		DateNow.setDurationParts(idleTime,
				textView_replay_idingspeed1, textView_replay_idingspeed2,
				textView_replay_idingspeed3, textView_replay_idingspeed4);

		textView_replay_averagespeed.setText(replaySerializable.getAverdSpeed());
		replay_drive.setText(replaySerializable.getDrive());
		// Unlike idle time, the user time is parsed as a double and truncated, so "90.7" becomes
		// 90.
		DateNow.setDurationParts((int) Double.parseDouble(replaySerializable
						.getUserTime()), textView_replay_usertime1,
				textView_replay_usertime2, textView_replay_usertime3,
				textView_replay_usertime4);

		textView_replay_oil.setText(replaySerializable.getOil());
		textView_replay_oilprice.setText(replaySerializable.getOilMoney());
		textView_replay_hundredoil.setText(replaySerializable.getHundredOil());
		replay_date.setText(replaySerializable.getStartTime() + " 至  "
				+ replaySerializable.getEndTime());

	}

	/**
	 * Builds the share text from resource strings; the two counts come straight from dat, so a
	 * missing key is inserted as "null" by string concatenation.
	 */
	public String getShareContent(Map<String, Object> dat,
			ToReplaySerializable replaySerializable) {
		return getResources().getString(R.string.share_drive)
				+ replaySerializable.getDrive()
				+ getResources().getString(R.string.unit_gongli)
				+ ","
				+ getResources().getString(R.string.share_use)
				+ DateNow.getDurationText((int) Double.parseDouble(replaySerializable
						.getUserTime()))
				+ ","
				+ getResources().getString(R.string.record_statistical_fastup)
				+ dat.get("HARDACCELERATION")
				+ getResources().getString(R.string.unit_ci)
				+ ","
				+ getResources().getString(R.string.record_statistical_fastdown)
				+ dat.get("RAPIDDECELERATION")
				+ getResources().getString(R.string.unit_ci);

	}

	/**
	 * Adds the start icon with perspective on, enabling buildings on the map first.
	 */
	private void putStartMarker(LatLng latlng) throws InterruptedException {

		try {

			BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
					.fromResource(R.drawable.manager_start);

			OverlayOptions overlayOptions = new MarkerOptions()
					.icon(bitmapDescriptor).position(latlng).perspective(true);
			if (!"".equals(overlayOptions) && !"".equals(mBaiduMap)) {
				if (mBaiduMap != null) {
					try {
						mBaiduMap.setBuildingsEnabled(true);
						mBaiduMap.addOverlay(overlayOptions);
					} catch (Exception e) {
					}
				}
			}

		} catch (Exception e) {
			e.notify();
		}

	}

	/**
	 * Adds the end icon the same way as putStartMarker, without the perspective option.
	 */
	private void putEndMarker(LatLng latlng) throws InterruptedException {
		try {
			BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
					.fromResource(R.drawable.replay_end);

			OverlayOptions overlayOptions = new MarkerOptions()
					.icon(bitmapDescriptor).position(latlng);
			if (!"".equals(overlayOptions) && !"".equals(mBaiduMap)) {
				try {
					mBaiduMap.setBuildingsEnabled(true);
					mBaiduMap.addOverlay(overlayOptions);
				} catch (Exception e) {

				}
			}

		} catch (Exception e) {
			e.notify();
			System.exit(0);
		}

	}

	/**
	 * Parses the same LATITUDE and LONGITUDE values as showUi and converts each through
	 * DateNow.jiupian, so the line lies on the same points the car marker visits.
	 */
	public void addTrackLine(List<Map<String, Object>> dat) {
		List<LatLng> pointsPolyline = new ArrayList<LatLng>();

		for (int i = 0; i < dat.size(); i++) {
			LatLng latlng = new LatLng(Double.parseDouble(dat.get(i)
					.get("LATITUDE").toString()), Double.parseDouble(dat
					.get(i).get("LONGITUDE").toString()));
			pointsPolyline.add(DateNow.jiupian(latlng));
		}

		try {
			OverlayOptions ooPolyline = new PolylineOptions()
					.width(Config.THICKLINE)
					.color(getResources().getColor(R.color.replay_line)).points(
							pointsPolyline);
			mBaiduMap.addOverlay(ooPolyline);
		} catch (Exception e) {
		}
	}


	/**
	 * Must run after setContentView; looks up every view, registers this activity as click and
	 * seek bar listener, and loads the car icon.
	 */
	public void initView() {
		seekBar_replay = (SeekBar) findViewById(R.id.seekBar_replay);
		seekBar_replay.setOnSeekBarChangeListener(this);
		linear_replay_qipao=(LinearLayout) findViewById(R.id.linear_replay_qipao);
		linear_content = (LinearLayout) findViewById(R.id.linear_content);

		imageView_replay_play = (ImageView) findViewById(R.id.imageView_replay_play);
		imageView_replay_back = (ImageView) findViewById(R.id.imageView_replay_back);
		imageView_replay_show = (ImageView) findViewById(R.id.imageView_replay_show);
		imageView_replay_show_content = (ImageView) findViewById(R.id.imageView_replay_show_content);

		textView_replay_time = (TextView) findViewById(R.id.textView_replay_time);
		textView_replay_speed = (TextView) findViewById(R.id.textView_replay_speed);
		textView_replay_fastup = (TextView) findViewById(R.id.textView_replay_fastup);
		textView_replay_fastdown = (TextView) findViewById(R.id.textView_replay_fastdown);
		textView_replay_idingspeed1 = (TextView) findViewById(R.id.textView_replay_idingspeed1);
		textView_replay_idingspeed2 = (TextView) findViewById(R.id.textView_replay_idingspeed2);
		textView_replay_idingspeed3 = (TextView) findViewById(R.id.textView_replay_idingspeed3);
		textView_replay_idingspeed4 = (TextView) findViewById(R.id.textView_replay_idingspeed4);
		textView_replay_averagespeed = (TextView) findViewById(R.id.textView_replay_averagespeed);
		textView_replay_maxspeed = (TextView) findViewById(R.id.textView_replay_maxspeed);
		textView_replay_maxzhuan = (TextView) findViewById(R.id.textView_replay_maxzhuan);
		textView_replay_time2 = (TextView) findViewById(R.id.textView_replay_time2);
		replay_date = (TextView) findViewById(R.id.replay_date);
		replay_drive = (TextView) findViewById(R.id.replay_drive);
		textView_replay_oil = (TextView) findViewById(R.id.textView_replay_oil);
		textView_replay_usertime1 = (TextView) findViewById(R.id.textView_replay_usertime1);
		textView_replay_usertime2 = (TextView) findViewById(R.id.textView_replay_usertime2);
		textView_replay_usertime3 = (TextView) findViewById(R.id.textView_replay_usertime3);
		textView_replay_usertime4 = (TextView) findViewById(R.id.textView_replay_usertime4);
		textView_replay_oilprice = (TextView) findViewById(R.id.textView_replay_oilprice);
		textView_replay_hundredoil = (TextView) findViewById(R.id.textView_replay_hundredoil);

		textView_record_hundred_passup = (TextView) findViewById(R.id.textView_record_hundred_passup);
		textView_record_hundred_passdown = (TextView) findViewById(R.id.textView_record_hundred_passdown);
		textView_replay_fueltime = (TextView) findViewById(R.id.textView_replay_fueltime);

		linear_replay_share = (LinearLayout) findViewById(R.id.linear_replay_share);
		linear_replay_share.setOnClickListener(this);

		imageView_replay_play.setOnClickListener(this);
		imageView_replay_show.setOnClickListener(this);
		imageView_replay_back.setOnClickListener(this);
		imageView_replay_show_content.setOnClickListener(this);

		icon_car = BitmapDescriptorFactory.fromResource(R.drawable.replay_car);

	}

	/**
	 * Returns SERVICE, USER, STARTTIME and ENDTIME pairs. username has to be set first; onCreate
	 * does so before starting MyThread, which calls this.
	 */
	public List<NameValuePair> getNetInfo() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("SERVICE", Service.SERVICE_MANAGER_REPLAY));
		ToReplaySerializable replay = (ToReplaySerializable) getIntent().getExtras().getSerializable("replay");
		String start = replay.getStartTime();
		String end = replay.getEndTime();
		list.add(new BasicNameValuePair("USER", username));
		list.add(new BasicNameValuePair("STARTTIME", start));
		list.add(new BasicNameValuePair("ENDTIME", end));

		return list;
	}

	/**
	 * Runs the request off the main thread and reports only through handler messages, never
	 * touching views directly.
	 */
	class MyThread extends Thread implements Runnable {
		public void run() {
			try {
				// The progress dialog is requested before the blocking post so it is visible
				// during the wait.
				handler.sendEmptyMessage(HandlerInteger.DIALOG_SHOW);
				byte[] response = HttpClientHelper.doPostSubmit(
						"https://replay.example:5566", getNetInfo());

				if (null != response) {
					Message msg = new Message();
					// A result code handled by none of the branches below counts as no answer.
					msg.what = HandlerInteger.TIMEOUT;
					String data = new String(response);

					Map<String, Object> resultDat;
					List<String> keyword = new ArrayList<String>();
					keyword.add("RESULT");
					keyword.add("COUNT");
					// First pass reads only RESULT and COUNT; when it returns null the block below
					// is skipped and handler gets neither the dismiss nor a result message.
					resultDat = JsonHelper.jsonStringToMap(data,
							keyword.toArray(new String[] {}), null);
					if (null != resultDat) {
						// Only RESULT "1000" reaches the data path; values are compared as
						// strings.
						if (resultDat.get("RESULT").equals("1000")) {

							if (resultDat.get("COUNT").equals("0")) {
								msg.what = 3;
							} else if (resultDat.get("COUNT").equals("-1")) {
								msg.what = 3;
							} else {
								// Provisional; the replaydat checks below choose between SUCCESS
								// with the ReplayInfo attached and code 3.
								msg.what = HandlerInteger.SUCCESS;
								List<Map<String, Object>> replaydat;
								List<String> keyname = new ArrayList<String>();
								keyname.add("TIME");
								keyname.add("LONGITUDE");
								keyname.add("SPEED");
								keyname.add("STATUS");
								keyname.add("LATITUDE");
								keyname.add("OILCONSUM");
								// Reads the per-point fields from the array under the key
								// "GPSDATA".
								replaydat = JsonHelper.jsonStringToList(data,
										keyname.toArray(new String[] {}),
										"GPSDATA");

								Map<String, Object> result;
								List<String> name = new ArrayList<String>();
								name.add("IDLELONG");
								name.add("MAXIMUMSPEED");
								name.add("AVERAGESPEED");
								name.add("TOPSPEED");
								name.add("HARDACCELERATION");
								name.add("RAPIDDECELERATION");

								// Reads the trip statistics from the top level of the same JSON
								// text.
								result = JsonHelper.jsonStringToMap(data,
										name.toArray(new String[] {}), null);

								ReplayInfo ri = new ReplayInfo();
								ri.setList_replay(replaydat);
								ri.setMap_replay(result);
								if (replaydat != null) {
									if (replaydat.size() != 0) {

										msg.obj = ri;
										msg.what = HandlerInteger.SUCCESS;
									} else {
										msg.what = 3;
									}

								} else {
									msg.what = 3;
								}
							}

						}
						// These checks run after the 1000 block, so a matching RESULT overrides
						// any code chosen above.
						if (resultDat.get("RESULT").equals("1001")) {
							msg.what = HandlerInteger.USER_NOTEXISTS;
						}
						if (resultDat.get("RESULT").equals("9999")) {
							msg.what = 2;
						}

						// Sent before the result, so handler closes the dialog before processing
						// the outcome, as one Handler handles messages in send order.
						handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);

						handler.sendMessage(msg);
					}
				} else {
					// A null response is treated like no answer: dialog closed and the timeout
					// toast shown.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Share needs map_result for the counts; the link is built by DateNow helpers from the
		// service name, username and trip times.
		case R.id.linear_replay_share:
			if (replaySerializable == null) {
				replaySerializable = (ToReplaySerializable) getIntent()
						.getExtras().getSerializable("replay");
			}

			if (map_result != null) {
				ShareContent.setShareContent(
						this,
						DateNow.stringToShare("https://replay.example:8080/4s_web/replay.jsp",
								DateNow.stringToAscallString(DateNow.stringToReplayString(
										Service.SERVICE_MANAGER_REPLAY, username,
										replaySerializable.getStartTime(),
										replaySerializable.getEndTime()))),
						getResources().getString(R.string.share_content_replayl),
						getShareContent(map_result, replaySerializable), Config.SHAREOTHER);

			}
			break;
		case R.id.imageView_replay_play:
			try {
				if (map_result != null) {

					// A null changeMarker throws here and the outer catch ends the click with
					// nothing started.
					linear_replay_qipao.setVisibility(View.VISIBLE);
					 changeMarker.setVisible(true);
				
					if (list_track != null && list_track.size() == 1) {
						break;
					}
					else{
					// Idle: switch to pause icon and start a new replay thread.
					if (playing == 0) {
						playing = 1;
					
						imageView_replay_play
								.setImageResource(R.drawable.replay_pause);
						if (list_track != null && list_track.size() != 0) {

							// Steps the marker along the track once per second until the end or a stop request
							thread = new Thread() {
								@Override
								public void run() {
									// Playback resumes from wherever the seek bar stands.
									// onProgressChanged also writes replayIndex, so dragging the
									// bar while playing moves the replay position.
									replayIndex = seekBar_replay.getProgress();
									LatLng startPoint = list_track.get(replayIndex);
									// Example: with 50 points and the bar at 10, points 10 to 49
									// are shown one second apart, then replayIndex reaches 50 and
									// the end branch runs.
									while (replayIndex < list_track.size()) {
										if (true) {
											LatLng point = list_track
													.get(replayIndex);
											try {
												changeMarker
														.setPosition(point);
												MapStatusUpdate msu = MapStatusUpdateFactory
														.newMapStatus(new MapStatus.Builder()
																.target(point)
																.build());
												mBaiduMap.animateMapStatus(msu);
											} catch (Exception e) {

											}

											Message msg = new Message();
											msg.obj = replayIndex;
											msg.what = 1;
											progressHandler.sendMessage(msg);
											// setProgress fires onProgressChanged. That sets
											// replayIndex to the same index and also moves the
											// marker, refreshes the time, speed and fuel text and
											// recentres the map.
											seekBar_replay
													.setProgress(replayIndex);
										}

										// Checked after a point is shown and before the sleep;
										// clearing the flag here lets a later play start without
										// onResume.
										if (stopReplay == 1) {
											stopReplay = 0;
											break;
										}
										try {
											// The one-second sleep sets the replay rate of one
											// point per second.
											this.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										replayIndex++;

									}

									// This is reached only when the loop ran past the last index,
									// not on a stop request. setProgress(0) makes
									// onProgressChanged reset replayIndex to 0, so replayEndHandler then
									// centres on the first point.
									if (replayIndex == list_track.size()) {
										seekBar_replay.setProgress(0);

										Message endMsg = new Message();
										endMsg.what = 1;
										replayEndHandler.sendMessage(endMsg);

									}

								}
							};
							thread.start();
							
							

						} else {
							playing = 0;
							imageView_replay_play
									.setImageResource(R.drawable.replay_play);
						}

					} else if (playing == 1) {
						playing = 0;
					
						imageView_replay_play
								.setImageResource(R.drawable.replay_play);
						stopReplay = 1;
						// As in onPause, the replay thread stops at its next stopReplay check. If
						// the flag is set during its sleep, the marker advances one more point
						// before it halts.
						Thread.interrupted();
					}
					}

				}
			} catch (Exception e) {

			}
			break;

		// Toggles the details panel and records the choice in showContent for onStart.
		case R.id.imageView_replay_show_content:
			if (showContent == 0) {
				imageView_replay_show_content
						.setImageResource(R.drawable.replay_zoom);
				linear_content.setVisibility(View.GONE);
				mMapView.refreshDrawableState();
				showContent = 1;
			} else {
				imageView_replay_show_content
						.setImageResource(R.drawable.replay_fullscreen);
				linear_content.setVisibility(View.VISIBLE);
				mMapView.refreshDrawableState();
				showContent = 0;
			}
			break;

		// Recentres on the last marker position and sets the bar back to replayIndex.
		case R.id.imageView_replay_show:
			try {
				if (latlng != null) {
					seekBar_replay.setProgress(replayIndex);
					changeMarker.setPosition(latlng);
					MapStatusUpdate status = MapStatusUpdateFactory
							.newMapStatus(new MapStatus.Builder()
									.target(latlng).build());
					mBaiduMap.animateMapStatus(status);
				}
			} catch (Exception e) {

			}

			break;
		case R.id.imageView_replay_back:
			// A running replay thread stops at its next check instead of moving the marker after
			// finish.
			if (thread != null) {
				stopReplay = 1;
				Thread.interrupted();
			}

			finish();
			break;
			
		}

	}

	/**
	 * TranslateAnimation takes fromX, toX, fromY, toY, so x and y here are the vertical start and
	 * end offsets; the panel slides over 2000 ms and stays at the end position.
	 */
	public void setTransAniHide(float x, float y) {
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, x, y);
		translateAnimation.setDuration(2000);
		translateAnimation.setFillAfter(true);
		linear_content.startAnimation(translateAnimation);

	}

	/**
	 * Returns DateNow.py for this activity minus the measured height of linear_content.
	 */
	public float getStartX() {

		return DateNow.py(TrackReplayActivity.this)
				- DateNow.measureHeight(linear_content);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// Keeps replayIndex in step with the bar, whether the change came from the user or from
		// the replay thread.
		replayIndex = progress;
		// Setting the value the bar already holds does not call this method again, so this line
		// does not recurse.
		seekBar_replay.setProgress(progress);
		// progress also indexes list_result; with a one-point track the bar max is 0, so only
		// index 0 is ever used.
		if (list_track.size() != 0) {
			try {
				latlng = list_track.get(progress);
				changeMarker.setPosition(latlng);
				textView_replay_time.setText(list_result.get(progress)
						.get("TIME").toString().split(" ")[1]);
				textView_replay_fueltime.setText(list_result.get(progress)
						.get("OILCONSUM").toString());
				textView_replay_speed
						.setText((list_result.get(progress).get("SPEED")
								.toString())
								+ getResources().getString(R.string.unit_kmh));
				BaiduInfo.setCenter(latlng, mBaiduMap);

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Nothing happens when a drag starts; onProgressChanged does all the work as the bar moves.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Nothing happens when a drag ends either; the last onProgressChanged call has already moved
	 * the marker.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
