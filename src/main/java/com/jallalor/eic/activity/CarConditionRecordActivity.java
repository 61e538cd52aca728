/*
 * Shows one vehicle's condition record. On creation it takes the user name from saved state or
 * shared preferences, shows the local time and a zero odometer, then starts a worker thread that
 * posts the SERVICE and USER parameters to the server. The thread parses the JSON reply, picks a
 * message code from its RESULT field and passes everything back through the main-thread Handler,
 * which opens or closes the progress dialog, fills the text views or shows a toast. Tapping a row
 * opens a detail screen and finishes this one, and the refresh icon repeats the request.
 */
package com.jallalor.eic.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallalor.eic.helper.HttpClientHelper;
import com.jallalor.eic.helper.JsonHelper;
import com.jallalor.eic.network.NetWorkWhetherConnect;
import com.jallalor.eic.share.DateNow;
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

/**
 * 车辆状况记录详情
 */
public class CarConditionRecordActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "CarConditionRecordActivity";
    /**
     * Index i holds the image for digit i, so initLinearLayout can pick an image by the digit's
     * numeric value; the order b0 to b9 must be kept.
     */
    private int[] icon_num = { R.drawable.b0, R.drawable.b1, R.drawable.b2, R.drawable.b3, R.drawable.b4,
            R.drawable.b5, R.drawable.b6, R.drawable.b7, R.drawable.b8, R.drawable.b9 };
    /**
     * linearLayout_record receives one ImageView per odometer digit; linear_record_newtime is made
     * visible in the SUCCESS branch.
     */
    private LinearLayout linearLayout_record, linear_record_newtime;
    /**
     * Read in onCreate or restored from the saved Bundle, sent as USER in every request and passed
     * on to each detail screen.
     */
    private String username;
    private TextView textView_record_battery, textView_record_troublewarn, textView_record_fuel_remain,
            textView_record_fuel_hundredmiles, textView_record_range, textView_record_allmiles,
            textView_record_fuelmoney, textView_record_allfuel, textView_record_averagespeed,
            textView_record_maxspeed, textView_record_time, textView_record_starttime;
    /**
     * Built on the main thread in recordCarCondition and read by MyRecordThread when it posts, so
     * it must be filled before the thread starts.
     */
    private List<NameValuePair> params;
    /**
     * Holds the key/value map of the last reply whose RESULT was 1000, as built by the worker
     * thread.
     */
    private Map<String, Object> map_result;
    /**
     * Created while the activity is constructed, so it runs on the main thread; every view update
     * and toast from the worker thread goes through here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each field below follows one rule: a missing key shows "--", otherwise the
                // value's text plus a unit string from resources.
                case HandlerInteger.SUCCESS: // 服务器返回结果成功(存在用户名，未超时发送，正确返回了车辆检测信息)
                    // 将服务器返回数据转换为map
                    map_result = (Map<String, Object>) msg.obj;
                    // An exception anywhere in this block ends the update at that point; views
                    // already set keep their new text and the rest keep their old text.
                    try {
                        Log.i(TAG, "===========" + String.valueOf(map_result));
                        // 设置想要显示的数据
                        if (map_result.get("VOLTAGE") == null) {
                            textView_record_battery.setText("--");
                        } else {
                            textView_record_battery.setText(map_result.get("VOLTAGE").toString()
                                    + getResources().getString(R.string.unit_v));
                        }
                        if (map_result.get("FAULT") == null) {
                            textView_record_troublewarn.setText("--");
                        } else {
                            // Only "0" and "1" change the text; any other FAULT value leaves
                            // whatever the view showed before.
                            if ("0".equals(map_result.get("FAULT").toString())) {
                                textView_record_troublewarn.setText(getResources().getString(
                                        R.string.text_record_notrouble));
                            }
                            if ("1".equals(map_result.get("FAULT").toString())) {
                                textView_record_troublewarn.setText(getResources().getString(
                                        R.string.text_record_havetrouble));
                            }
                        }
                        if (map_result.get("OIL") == null) {
                            textView_record_fuel_remain.setText("--");
                        } else {
                            textView_record_fuel_remain.setText(map_result.get("OIL").toString()
                                    + getResources().getString(R.string.unit_l));
                        }
                        if (map_result.get("FUELCONSUMPTION100") == null) {
                            textView_record_fuel_hundredmiles.setText("--");
                        } else {
                            // Values above 30 are shown as 30; for example 42.5 becomes "30" plus
                            // the unit, while 7.8 shows as "7.8" plus the unit. A value that is
                            // not a number throws and ends the block through the catch.
                            if (Double.parseDouble(map_result.get("FUELCONSUMPTION100")
                                    .toString()) > 30) {
                                textView_record_fuel_hundredmiles.setText(30
                                        + getResources().getString(R.string.unit_l100km));
                            } else {
                                textView_record_fuel_hundredmiles.setText(map_result.get(
                                        "FUELCONSUMPTION100").toString()
                                        + getResources().getString(R.string.unit_l100km));
                            }
                        }
                        if (map_result.get("FUELCOSTS") == null) {
                            textView_record_fuelmoney.setText("--");
                        } else {
                            textView_record_fuelmoney.setText(map_result.get("FUELCOSTS").toString()
                                    + getResources().getString(R.string.unit_money));
                        }
                        if (map_result.get("MILE") == null) {
                            textView_record_range.setText("--");
                        } else {
                            textView_record_range.setText(map_result.get("MILE").toString()
                                    + getResources().getString(R.string.unit_km));
                        }
                        if (map_result.get("SUM_KM") == null) {
                            textView_record_allmiles.setText("--");
                        } else {
                            textView_record_allmiles.setText(map_result.get("SUM_KM").toString()
                                    + getResources().getString(R.string.unit_km));
                        }
                        if (map_result.get("SUM_OIL") == null) {
                            textView_record_allfuel.setText("--");
                        } else {
                            textView_record_allfuel.setText(map_result.get("SUM_OIL").toString()
                                    + getResources().getString(R.string.unit_l));
                        }
                        if (map_result.get("AVESPEED") == null) {
                            textView_record_averagespeed.setText("--");
                        } else {
                            textView_record_averagespeed.setText(map_result.get("AVESPEED").toString()
                                    + getResources().getString(R.string.unit_kmh));
                        }
                        if (map_result.get("TOPSPEED") == null) {
                            textView_record_maxspeed.setText("--");
                        } else {
                            textView_record_maxspeed.setText(map_result.get("TOPSPEED").toString()
                                    + getResources().getString(R.string.unit_kmh));
                        }

                        if (map_result.get("STARTTIME") == null) {
                            textView_record_starttime.setText(getResources().getString(
                                    R.string.carbrand_record_total)
                                    + "--");
                        } else {
                            // Only the first 10 characters of STARTTIME follow the total label; a
                            // shorter value makes substring throw, which ends the block.
                            textView_record_starttime.setText(getResources().getString(
                                    R.string.carbrand_record_total)
                                    + map_result.get("STARTTIME").toString().substring(0, 10));
                        }
                        linear_record_newtime.setVisibility(View.VISIBLE);
                        // The server's DATATIME replaces the local time that onCreate put in this
                        // view.
                        textView_record_time.setText(map_result.get("DATATIME").toString());
                        // 显示车辆公里数
                        initLinearLayout(map_result.get("KILOMETER").toString());
                    } catch (Exception e) {
                    }
                    break;
                // Sent when the reply bytes are null or when the thread catches a SocketException
                // or JSONException.
                case HandlerInteger.TIMEOUT: // 请求超时（前台向服务器请求信息没响应）
                    Toast.makeText(CarConditionRecordActivity.this.getApplicationContext(),
                            CarConditionRecordActivity.this.getResources().getString(R.string.net_noresponse),
                            Toast.LENGTH_SHORT).show();
                    break;
                case HandlerInteger.USER_NOTEXISTS: // 返回请求用户名不存在的信息
                    Toast.makeText(CarConditionRecordActivity.this.getApplicationContext(),
                            CarConditionRecordActivity.this.getResources().getString(R.string.record_usernameNullExists),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Also reached when RESULT is any code other than 1000 or 1001, because the thread
                // uses this code as its default.
                case HandlerInteger.NET_REPONSE_NINEFOUR: // 正常返回信息为9999时
                    Toast.makeText(CarConditionRecordActivity.this.getApplicationContext(),
                            CarConditionRecordActivity.this.getResources().getString(
                                    R.string.net_network_reposeninenodate), Toast.LENGTH_SHORT).show();
                    break;
                // Sent by MyRecordThread as its first step, before the request starts.
                case HandlerInteger.DIALOG_SHOW: // 车辆检测进度条显示
                    CustomProgress.show(CarConditionRecordActivity.this, "", true, false, null);
                    break;
                // The thread always sends this before the result message, so the dialog is closed
                // before fields change or a toast appears.
                case HandlerInteger.DIALOG_DISMISS: // 车辆检测进度条不显示
                    CustomProgress.dismissDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        // initView, called next, needs this layout in place before any findViewById.
        setContentView(R.layout.activity_car_condition_record);
        // 初始化view控件
        initView();
        // 横竖屏时缓存数据
        if (savedInstanceState != null) {
            // After recreation the name comes from the Bundle written in onSaveInstanceState
            // rather than from preferences.
            username = savedInstanceState.getString("username");
        } else {
            // 获取用户名和当前时间
            username = SharePreferenceUtils.getUsername(CarConditionRecordActivity.this);
        }
        // Placeholder time, shown until a successful reply supplies DATATIME.
        textView_record_time.setText(DateNow.TimeNow());
        // Draws a single zero digit as the starting odometer before any reply arrives.
        initLinearLayout("0");
        // 车辆检测请求方法
        recordCarCondition();
    }

    // 横竖屏时暂时缓存一些数据值
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the current name across recreation; read back in onCreate and
        // onRestoreInstanceState.
        outState.putString("username", username);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, which has already read the same key, so the request started in
        // onCreate used this same name.
        username = savedInstanceState.getString("username");
    }

    /**
     * 车辆检测请求方法
     */
    public void recordCarCondition() {
        // A fresh list on each call, so a refresh never appends to the parameters of an earlier
        // request.
        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("SERVICE", Service.SERVICE_RECORD)); // 车况记录信息编号
        params.add(new BasicNameValuePair("USER", username));// 用户名
        // With no network only a toast is shown and no thread is started, so the dialog never
        // appears.
        if (!NetWorkWhetherConnect.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_network),
                    Toast.LENGTH_SHORT).show();
        } else {
            // The network call runs off the main thread; results come back only through handler.
            new MyRecordThread().start();
        }
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 把车辆公里数显示在一个线性布局上(接受车况记录返回的车辆公里数)
     * 
     * @param kilometer
     */
    @SuppressLint("NewApi")
    public void initLinearLayout(String kilometer) {
        // 先把前面的清空
        linearLayout_record.removeAllViews();
        // Parsing and turning back into text strips leading zeros, for example "00123" becomes
        // "123". Text that is not an integer, such as "12.5", throws NumberFormatException; the
        // SUCCESS branch catches it.
        String kiloString = String.valueOf(Integer.parseInt(kilometer));
        linearLayout_record.setOrientation(LinearLayout.HORIZONTAL);
        // Right gravity keeps the digits against the right edge whatever the number's length.
        linearLayout_record.setGravity(Gravity.RIGHT);
        // One image per character, left to right; for example "305" adds b3, b0, then b5. A
        // character that is not a digit matches no branch and adds nothing.
        for (int i = 0; i < kiloString.length(); i++) {
            ImageView imageview = new ImageView(this.getApplicationContext());
            char digit = kiloString.charAt(i);
            if (digit == '0') {
                imageview.setImageResource(icon_num[0]);
                linearLayout_record.addView(imageview);
                // setMargins runs after addView because addView gives the image default layout
                // params, and setMargins copies them.
                setMargins(imageview);
            }
            if (digit == '1') {
                imageview.setImageResource(icon_num[1]);
                linearLayout_record.addView(imageview);
                setMargins(imageview);
            }
            if (digit == '2') {
                imageview.setImageResource(icon_num[2]);
                linearLayout_record.addView(imageview);
                setMargins(imageview);
            }
            if (digit == '3') {
                imageview.setImageResource(icon_num[3]);
                linearLayout_record.addView(imageview);
                setMargins(imageview);
            }
            if (digit == '4') {
                imageview.setImageResource(icon_num[4]);
                linearLayout_record.addView(imageview);
                setMargins(imageview);
            }
            if (digit == '5') {
                imageview.setImageResource(icon_num[5]);
                linearLayout_record.addView(imageview);
                setMargins(imageview);
            }
            if (digit == '6') {
                imageview.setImageResource(icon_num[6]);
                linearLayout_record.addView(imageview);
                setMargins(imageview);
            }
            if (digit == '7') {
                imageview.setImageResource(icon_num[7]);
                linearLayout_record.addView(imageview);
                setMargins(imageview);
            }
            if (digit == '8') {
                imageview.setImageResource(icon_num[8]);
                linearLayout_record.addView(imageview);
                setMargins(imageview);
            }
            if (digit == '9') {
                imageview.setImageResource(icon_num[9]);
                linearLayout_record.addView(imageview);
                setMargins(imageview);
            }
        }
    }

    /**
     * 设置图片边距(线性布局中图片显示留边参数设置)
     */
    public void setMargins(ImageView v) {
        // Copies the params that addView assigned, so width and height stay as they were and only
        // the margins change.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(v.getLayoutParams());
        // Negative left and right margins pull neighbouring digit images together. DateNow.px
        // picks the amount: 320 or less gives -5 on each side, 721 or more gives -15, and values
        // in between give -8.
        if (DateNow.px(this) <= 320) {
            lp.setMargins(-5, 0, -5, 0);
        } else if (DateNow.px(this) <= 720) {
            lp.setMargins(-8, 0, -8, 0);
        } else {
            lp.setMargins(-15, 0, -15, 0);
        }
        v.setLayoutParams(lp);
    }

    /**
     * 初始化view控件
     */
    public void initView() {
        // Title text comes from the carbrand_record string.
        TextView text_title = (TextView) findViewById(R.id.textView_title);
        text_title.setText(getResources().getString(R.string.carbrand_record));
        // 添加一个刷新的图标
        LinearLayout linearFresh = (LinearLayout) findViewById(R.id.linear_finish);
        // The refresh image goes into linear_finish, which onClick treats as the refresh button.
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.record_refresh);
        linearFresh.addView(imageView);
        linearFresh.setOnClickListener(this);
        linearLayout_record = (LinearLayout) findViewById(R.id.linearLayout_record);
        textView_record_battery = (TextView) findViewById(R.id.textView_record_battery);
        textView_record_troublewarn = (TextView) findViewById(R.id.textView_record_troublewarn);
        textView_record_fuel_remain = (TextView) findViewById(R.id.textView_record_fuel_remain); // 剩余油量
        textView_record_fuel_hundredmiles = (TextView) findViewById(R.id.textView_record_fuel_hundredmiles); // 每百公里油耗
        textView_record_range = (TextView) findViewById(R.id.textView_record_range);
        textView_record_allmiles = (TextView) findViewById(R.id.textView_record_allmiles);
        textView_record_fuelmoney = (TextView) findViewById(R.id.textView_record_fuelmoney);
        textView_record_allfuel = (TextView) findViewById(R.id.textView_record_allfuel);
        textView_record_averagespeed = (TextView) findViewById(R.id.textView_record_averagespeed);
        textView_record_maxspeed = (TextView) findViewById(R.id.textView_record_maxspeed);
        textView_record_time = (TextView) findViewById(R.id.textView_record_time);
        // Shows the total label plus the first 10 characters of STARTTIME.
        textView_record_starttime = (TextView) findViewById(R.id.textView_record_starttime); // 累计
        // Kept so the SUCCESS branch can make the latest-time row visible.
        linear_record_newtime = (LinearLayout) findViewById(R.id.linear_record_newtime);
        // 所有点击事件
        findViewById(R.id.linear_record_battery).setOnClickListener(this);// 蓄电池电压
        findViewById(R.id.linear_record_troublewarn).setOnClickListener(this);// 故障警告
        findViewById(R.id.linear_record_fuel_remain).setOnClickListener(this);// 剩余油量
        findViewById(R.id.linear_record_range).setOnClickListener(this);// 续航里程
        findViewById(R.id.linear_record_allmiles).setOnClickListener(this);// 总里程
        findViewById(R.id.linear_record_allfuel).setOnClickListener(this);// 总油量
        findViewById(R.id.linear_record_fuel_hundredmiles).setOnClickListener(this);// 每百公里油耗
        findViewById(R.id.linear_back).setOnClickListener(this);
        findViewById(R.id.linear_record_fuelmoney).setOnClickListener(this);
        findViewById(R.id.linear_record_averagespeed).setOnClickListener(this);
        findViewById(R.id.linear_record_maxspeed).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each detail case sends a "temp" code from Config naming the item, plus the user name, to
        // the detail screen and then finishes this activity.
        switch (v.getId()) {
            case R.id.linear_record_battery: // 蓄电池电压
                Intent intent_battery = new Intent();
                intent_battery.setClass(this, CarConditionInforActivity.class);
                Bundle bundle_battery = new Bundle();
                bundle_battery.putInt("temp", Config.RECORD_BATTERY);
                bundle_battery.putString("username", username);
                intent_battery.putExtras(bundle_battery);
                startActivity(intent_battery);
                this.finish();
                break;
            // The fault row goes to SafetyCheckActivity with trouble set to "record" and no user
            // name.
            case R.id.linear_record_troublewarn: // 故障警告
                Intent intent_trouble = new Intent();
                intent_trouble.setClass(this, SafetyCheckActivity.class);
                Bundle bundle_trouble = new Bundle();
                bundle_trouble.putString("trouble", "record");
                intent_trouble.putExtras(bundle_trouble);
                startActivity(intent_trouble);
                this.finish();
                break;
            case R.id.linear_record_fuel_remain: // 剩余油量
                Intent intent_remain = new Intent();
                intent_remain.setClass(this, CarConditionInforActivity.class);
                Bundle bundle_remain = new Bundle();
                bundle_remain.putInt("temp", Config.RECORD_OILREMAIN);
                bundle_remain.putString("username", username);
                intent_remain.putExtras(bundle_remain);
                startActivity(intent_remain);
                this.finish();
                break;
            case R.id.linear_record_allmiles: // 总里程
                Intent intent_allmiles = new Intent();
                intent_allmiles.setClass(this, CarConditionInforActivity.class);
                Bundle bundle_allmiles = new Bundle();
                bundle_allmiles.putInt("temp", Config.RECORD_ALLMILES);
                bundle_allmiles.putString("username", username);
                intent_allmiles.putExtras(bundle_allmiles);
                startActivity(intent_allmiles);
                this.finish();
                break;
            case R.id.linear_record_allfuel: // 总油量
                Intent intent_allfuel = new Intent();
                intent_allfuel.setClass(this, CarConditionInforActivity.class);
                Bundle bundle_allfuel = new Bundle();
                bundle_allfuel.putInt("temp", Config.RECORD_ALLFUEL);
                bundle_allfuel.putString("username", username);
                intent_allfuel.putExtras(bundle_allfuel);
                startActivity(intent_allfuel);
                this.finish();
                break;
            case R.id.linear_record_fuel_hundredmiles: // 每百公里油耗
                Intent intent_hundredmiles = new Intent();
                intent_hundredmiles.setClass(this, CarConditionInforActivity.class);
                Bundle bundle_hundredmiles = new Bundle();
                bundle_hundredmiles.putInt("temp", Config.RECORD_HUNDREDMILES);
                bundle_hundredmiles.putString("username", username);
                intent_hundredmiles.putExtras(bundle_hundredmiles);
                startActivity(intent_hundredmiles);
                this.finish();
                break;
            case R.id.linear_record_averagespeed: // 平均车速
                Intent intent_averagespeed = new Intent();
                intent_averagespeed.setClass(this, CarConditionInforActivity.class);
                Bundle bundle_averagespeed = new Bundle();
                bundle_averagespeed.putInt("temp", Config.RECORD_AVERAGESPEED);
                bundle_averagespeed.putString("username", username);
                intent_averagespeed.putExtras(bundle_averagespeed);
                startActivity(intent_averagespeed);
                this.finish();
                break;
            // Starts MainActivity and finishes this one, the same path as the hardware back key in
            // onKeyDown.
            case R.id.linear_back: // 返回主界面
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                this.finish();
                break;
            // Refresh checks the network here and recordCarCondition checks it again, so going
            // offline shows the same toast either way.
            case R.id.linear_finish:
                // 刷新车辆检测请求方法
                if (NetWorkWhetherConnect.isNetworkAvailable(getApplicationContext())) {
                    recordCarCondition();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 车况记录请求线程
     */
    class MyRecordThread extends Thread implements Runnable {
        @Override
        public void run() {
            // Shows the progress dialog before the request; each path below sends DIALOG_DISMISS.
            handler.sendEmptyMessage(HandlerInteger.DIALOG_SHOW);
            try {
                // Returns the reply bytes; a null result is reported the same way as a timeout.
                byte[] data_json = HttpClientHelper.doPostSubmit("https://api.carrecord.example:5566", params);
                if (data_json != null) {
                    Message msg = new Message();
                    // Default code, kept when RESULT is none of 1000, 1001 or 9999.
                    msg.what = HandlerInteger.NET_REPONSE_NINEFOUR; // 其他返回码与9999相同
                    // Decodes the bytes with the platform default charset.
                    String jsonString = new String(data_json);
                    // The first parse reads only RESULT to choose the message code.
                    Map<String, Object> map = JsonHelper.jsonStringToMap(jsonString, new String[] { "RESULT" }, null);
                    // 请求返回状态
                    String resultString = map.get("RESULT").toString();
                    if (resultString != null) {
                        if (resultString.equals("1000")) { // 查询成功返回1000
                            // On success the same JSON text is parsed again with the full key list
                            // that the SUCCESS branch reads.
                            String[] resultKeys = new String[] { "RESULT", "KILOMETER", "VOLTAGE", "FAULT", "OIL",
                                    "FUELCONSUMPTION100", "MILE", "SUM_KM", "SUM_OIL", "AVESPEED", "TOPSPEED",
                                    "FUELCOSTS", "STARTTIME", "DATATIME" };
                            // This map becomes msg.obj and is cast back to a map in the SUCCESS
                            // branch.
                            msg.obj = JsonHelper.jsonStringToMap(jsonString, resultKeys, null);
                            msg.what = HandlerInteger.SUCCESS;
                        } else if (resultString.equals("1001")) { // 用户名不存在返回1001
                            msg.what = HandlerInteger.USER_NOTEXISTS;
                        } else if (resultString.equals("9999")) { // 返回9999
                            msg.what = HandlerInteger.NET_REPONSE_NINEFOUR;
                        }
                    }
                    // 进度条关闭
                    handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
                    handler.sendMessage(msg);
                } else {
                    // 进度条关闭
                    handler.sendEmptyMessage(HandlerInteger.DIALOG_DISMISS);
                    // A null reply is shown as no response from the server.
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down event is handled here; the first one opens the main screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            this.finish();
            // Returning true consumes the key, so the default back handling does not also run.
            return true;
        }
        // All other keys keep the superclass behaviour.
        return super.onKeyDown(keyCode, event);
    }
}
