/*
 * Asks a server whether a newer version of the installed app exists. onCreate adds the installed
 * versionName as a query parameter and starts MyThread, which sends a GET and passes the body to
 * handler on the UI thread. A body of exactly "no" gives an up-to-date toast, and any other body
 * goes to VersionUpdate.checkUpdateInfo. A non-200 status gives code 1 and a failure toast.
 */
package com.jallalor.eic.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.jallalor.eic.utils.HandlerInteger;
import com.jallalor.eic.utils.VersionUpdate;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class VersionActivity extends BaseActivity {
	private String versionUrl = "https://server.example:8080/4s_web/GetVersionServlet";
	private String versionParam="version=";
	private VersionUpdate update;
	private String versionCheckUrl ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_version);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// For example, versionName 1.2 gives the base URL plus "?version=1.2". If the package
			// lookup fails, versionCheckUrl stays null.
			versionCheckUrl = versionUrl + "?" + versionParam + info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		new MyThread().start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerInteger.SUCCESS:
				String version = (String) msg.obj;
				// The comparison is exact, so any other body, including an empty one, starts the
				// update check.
				if (("no").equals(version)) {
					Toast.makeText(getApplicationContext(), "当前为最新版本", Toast.LENGTH_SHORT).show();
				} else {
					update = new VersionUpdate(VersionActivity.this, version, 0);
					update.checkUpdateInfo();
				}
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "由于其他因素，未检测到相关版本", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	class MyThread extends Thread implements Runnable {
		/**
		 * Starts null for each thread and is filled only when the status is 200.
		 */
		byte[] data;

		@Override
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet requestGet = new HttpGet(versionCheckUrl);
				HttpResponse httpResponse=httpClient.execute(requestGet);
				// Any other status leaves data null, which sends code 1.
				if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					HttpEntity httpEntity=httpResponse.getEntity();
					data=EntityUtils.toByteArray(httpEntity);
				}
				Message message=new Message();
				if(data!=null){
					String version =new String(data);
					Log.i("====version====", version);
					message.obj=version;
					Log.i("====string的大小===","===="+version);
					message.what=HandlerInteger.SUCCESS;
				}else{
					message.what=1;
				}
				handler.sendMessage(message);
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			
		}
	}
	
	/**
	 * 获取请求参数
	 * @return 请求参数列表
	 */
	public  List<NameValuePair> getInfo(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			PackageInfo info=getPackageManager().getPackageInfo(getPackageName(), 0);
			params.add(new BasicNameValuePair("version",info.packageName));	
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return params;
	}
}
