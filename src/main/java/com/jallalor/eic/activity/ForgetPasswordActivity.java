/*
 * Lets the user recover a password through one of two fragments sharing one container: a
 * phone-based one added at start and an SN-based one added on first request. onClick swaps them
 * with hide and show transactions and changes the header image. It uses phoneHidden and snShown to
 * track which fragment is visible. The back image only closes the screen, while the hardware back
 * key opens LoginActivity first.
 */
package com.jallalor.eic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.jallalor.eic.activity.R;
import com.jallalor.eic.fragment.PhonePasswordFragment;
import com.jallalor.eic.fragment.SnPasswordFragment;

public class ForgetPasswordActivity extends BaseActivity implements OnClickListener{
	private PhonePasswordFragment phonePasswordFragment;
	private SnPasswordFragment snPasswordFragment;
	private FragmentManager manager;
	
	private Button button_sn_password,button_phone_password;
	private ImageView imageView_password;
	/**
	 * Both start at 0, meaning the phone fragment is visible; an SN switch sets both to 1 and a
	 * phone switch sets both back, so tapping the choice already shown does nothing.
	 */
	private int phoneHidden=0,snShown=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget_password);
		initView();
		// Kept in a field because onClick reuses the same manager for every later swap.
		manager = getSupportFragmentManager();
		phonePasswordFragment = new PhonePasswordFragment();
		//把phonePasswordFragment添加到UI上
		manager.beginTransaction().add(R.id.linear_forget_password, phonePasswordFragment).commit();
	}
	private void initView() {
		button_sn_password = (Button) findViewById(R.id.button_sn_password);
		button_sn_password.setOnClickListener(this);
		button_phone_password = (Button) findViewById(R.id.button_phone_password);
		button_phone_password.setOnClickListener(this);
		imageView_password = (ImageView) findViewById(R.id.imageView_password);
		//点击“返回”
		findViewById(R.id.imageView_forgetpassword_back).setOnClickListener(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	 
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		        // Only the press is handled; returning true stops the default back handling, so
		        // LoginActivity is started explicitly before this screen finishes.
		        if(keyCode == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){ 
		        	Intent intent=new Intent(ForgetPasswordActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
		            return true; 	               
		        }		                 
		        return super.onKeyDown(keyCode, event); 
		    } 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_forgetpassword_back:finish();
			break;
			case R.id.button_phone_password:
				// Reached only after an SN switch, so snPasswordFragment has been created by then.
				if(phoneHidden==1){
					snShown=0;//手机密码和SN密码才需要
					phoneHidden=0;
					
					imageView_password.setImageResource(R.drawable.phone_password);
					//只有当PhonePasswordFragment为空时才去new
					if (null==phonePasswordFragment) {
						phonePasswordFragment = new PhonePasswordFragment();
					}
					//显示"手机密码"Fragment：hide snFragment   show phoneFragment  
					if(phonePasswordFragment.isAdded()){
						manager.beginTransaction().hide(snPasswordFragment).show(phonePasswordFragment).commit();
					}
				}
				break;
			case R.id.button_sn_password:
				if(snShown ==0){
					phoneHidden=1;//手机密码和SN密码才需要
					snShown =1;
					
					imageView_password.setImageResource(R.drawable.sn_password);
					//只有当snPasswordFragment为空时才去new
					if (null == snPasswordFragment) {
						snPasswordFragment = new SnPasswordFragment();
					}
					//["显示"|"添加"]"SN密码"Fragment：hide phoneFragment show snFragment
					if(snPasswordFragment.isAdded()){
						manager.beginTransaction().hide(phonePasswordFragment).show(snPasswordFragment).commit();
					}else{
						manager.beginTransaction().hide(phonePasswordFragment).add(R.id.linear_forget_password, snPasswordFragment).commit();
					}
				}
				break;
			default:
			break;
		}
		
		
	}
	
	
	

}
