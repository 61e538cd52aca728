/*
 * Shows one settings page chosen by the int "info" extra, swapping the matching fragment into a
 * single container. The page is picked in onStart rather than onCreate, so it is built again each
 * time the screen becomes visible. The activity registers itself with MyApplication, so that
 * application-wide exit() can close it.
 */
package com.jallalor.eic.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.jallalor.eic.activity.R;
import com.jallalor.eic.fragment.AboutFragment;
import com.jallalor.eic.fragment.CarInfoFragment;
import com.jallalor.eic.fragment.CarPeopleFragment;
import com.jallalor.eic.fragment.FuelPriceFragment;
import com.jallalor.eic.fragment.SafeSetFragment;
import com.jallalor.eic.share.MyApplication;

/**
 * 显示设置的信息界面
 */
public class SetInfoShowActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//移除标题栏
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registration with MyApplication follows, so an exit() issued from any other screen also
		// closes this one.
		setContentView(R.layout.activity_set_info_show);
		//将该Activity添加到Set集合中
		MyApplication.getInstance().addActivity(SetInfoShowActivity.this);
		
	}

	@Override
	protected void onStart() {
		// Because this runs on every start, coming back to the screen replaces the shown fragment
		// with a fresh instance of the same page.
		super.onStart();
		//判定加载哪一个fragment
		changeFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * 提取intent里的数据判定加载哪一个fragment
	 * @return 判定选择
	 */
	public int getInfo(){
		// Bundle.getInt returns 0 when "info" is absent, so a missing extra shows the fuel price
		// page.
		return getIntent().getExtras().getInt("info");
	}
	
	/**
	 * 添加相应的fragment
	 */
	public void changeFragment(){
		//判定加载哪一个fragment
		switch (getInfo()) {
			// Cases 0 to 4 open, in order: fuel price, car info, car people, safety settings and
			// about.
			case 0:
				try {
					FragmentManager manager_fp = getSupportFragmentManager();
					FuelPriceFragment fragment_fuelprice = new FuelPriceFragment();
					FragmentTransaction ft_fuelprice = manager_fp.beginTransaction();
					ft_fuelprice.replace(R.id.linearLayout_setinfo, fragment_fuelprice);
					ft_fuelprice.commit();
				} catch (Exception e) {
				}

				break;
			case 1:
				try {
					FragmentManager manager_record = getSupportFragmentManager();
					CarInfoFragment cif = new CarInfoFragment();
					FragmentTransaction ft = manager_record.beginTransaction();
					ft.replace(R.id.linearLayout_setinfo, cif);
					ft.commit();
				} catch (Exception e) {
				}
				
				break;
			case 2:
				try {
					FragmentManager manager_carpeople = getSupportFragmentManager();
					CarPeopleFragment cpf = new CarPeopleFragment();
					FragmentTransaction ft_people = manager_carpeople.beginTransaction();
					ft_people.replace(R.id.linearLayout_setinfo, cpf);
					ft_people.commit();
				} catch (Exception e) {
				}
				
				break;
			case 3:
				try {
					FragmentManager manager_safe = getSupportFragmentManager();
					SafeSetFragment ssf = new SafeSetFragment();
					FragmentTransaction ft_safe = manager_safe.beginTransaction();
					ft_safe.replace(R.id.linearLayout_setinfo, ssf);
					ft_safe.commit();
				} catch (Exception e) {
				}

				break;
			case 4:
				try {
					FragmentManager manager_about = getSupportFragmentManager();
					AboutFragment af = new AboutFragment();
					FragmentTransaction ft_about = manager_about.beginTransaction();
					ft_about.replace(R.id.linearLayout_setinfo, af);
					ft_about.commit();
				} catch (Exception e) {
				}
				break;
			// Any other value leaves the container empty.
			default:
				break;
		} 
	}
	
}
