/*
 * Base activity whose onCreate sets window flags and portrait orientation, starts the push agent,
 * and lays a colored strip the height of the status bar over the decor view. onResume and onPause
 * report to MobclickAgent and ignore any exception it throws. The other methods are helpers for
 * replacing, adding, switching and finding fragments through both the platform and support
 * fragment managers. There are also lookups of screen metrics, resources, installed packages and
 * manifest meta-data.
 */
package com.dalvanix.framework.context;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 自己封装BaseActivity实现各种Activity基础的东西
 */
public class BaseActivity extends ManagedActivity {
	/**
	 * Read only by translucentStatus during onCreate, so it must hold its value before onCreate
	 * begins; changing it later has no effect.
	 */
	public boolean isTranslucentStatus = false;

	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so the window flags and orientation are set before the
		// inherited setup.
		translucentStatus();
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		final View view = new View(this);
		// The strip is added to the decor view itself, above the content, so it covers the top of
		// the screen. If the status bar height is not found, the strip is zero pixels tall.
		view.setBackgroundColor(Color.parseColor("#55000000"));
		android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
		((ViewGroup) getWindow().getDecorView()).addView(view, params);
	}

	@SuppressLint("NewApi")
	private void translucentStatus() {
		// The translucent flags are applied only above API 18 and only when isTranslucentStatus is
		// true, while the portrait lock applies on every version.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (isTranslucentStatus) {
				Window window = getWindow();
				window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void onResume() {
		super.onResume();
		try {
			MobclickAgent.onResume(this);
		} catch (Exception e) {
		}

	}

	public void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPause(this);
		} catch (Exception e) {
		}
	}

	public View getRootView() {
		return getWindow().getDecorView().findViewById(android.R.id.content);
	}

	public DisplayMetrics getScreenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform's status_bar_height dimension by name. A resource id of 0 means it
		// is absent, and the method then returns 0.
		int resourceId = getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public int getColorByRes(int resId) {
		return getResources().getColor(resId);
	}

	@SuppressLint("NewApi")
	public
	ColorStateList getColorStateListByRes(int resId) {
		return getResources().getColorStateList(resId);
	}

	public ManagedApplication getManagedApplication() {
		return (ManagedApplication) getApplication();
	}
	
	public Activity getCurrentContext() {
		return this;
	}

	public void onBackClick(View v) {
		finish();
	}

	public void onRightClick(View v) {

	}
	
	public void replaceFragment(int containerID, Fragment fragment) {
		// Does nothing once the activity is destroyed or below API 17. Committing with state loss
		// allowed lets the replace go through after state is saved, and any exception is
		// swallowed.
		if (getActivityStatus() == ActivityStatus.Destroyed)
			return;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			try {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.replace(containerID, fragment);
				fragmentTransaction.commitAllowingStateLoss();
			} catch (Exception e) {

			}
	}
	public void addFragment(int containerID, android.support.v4.app.Fragment... fragments){
		android.support.v4.app.FragmentManager  fragmentManager = this.getSupportFragmentManager();
		android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
		// All fragments go into the same container in one transaction, in the order given.
		for(android.support.v4.app.Fragment fragment:fragments){
			transaction.add(containerID, fragment);
		}
		// A transaction can be committed once, so the state is checked before committing.
		if (!fragmentManager.isStateSaved()) {
			transaction.commit();
		} else {
			transaction.commitAllowingStateLoss();
		}
	}
	
	public void switchSupportFragment(android.support.v4.app.Fragment toFragment) {
        if (toFragment == null)return;
        android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction();
        // Hides every fragment the manager holds and shows the target in one transaction, so
        // toFragment is the only one of them left visible.
        List<android.support.v4.app.Fragment> fragments = manager.getFragments();
        if (fragments != null) {
            for (android.support.v4.app.Fragment f : fragments) {
                transaction.hide(f);
            }
        }
        transaction.show(toFragment);
        // A normal commit is tried first; if it throws, a commit allowing state loss is tried, and
        // a failure there is ignored.
        try {
			transaction.commit();
		} catch (Exception e) {
			try {
				transaction.commitAllowingStateLoss();
			} catch (Exception e2) {
			}
		}
    }
	
	/**
	 * 兼使用Fragment的Activity
	 * @param containerID
	 * @param fragment
	 */
	public void replaceSupportFragment(int containerID,
			android.support.v4.app.Fragment fragment) {
		// A null fragment or a destroyed activity is skipped.
		if (getActivityStatus() == ActivityStatus.Destroyed||fragment==null)
			return;
		try {
			android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
			android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(containerID, fragment);
			fragmentTransaction.commitAllowingStateLoss();
		} catch (Exception e) {
		}
		

	}
	/**
	 * 根据Tag找到兼容版本的Fragment
	 * @param tag
	 * @return
	 */
	public android.support.v4.app.Fragment findV4FragmentByTag(String tag) {
		return getSupportFragmentManager().findFragmentByTag(tag);
	}
	/**
	 * 根据id找到兼容版本的Fragment
	 * @param id
	 * @return
	 */
	public android.support.v4.app.Fragment findV4FragmentById(int id) {
		return getSupportFragmentManager().findFragmentById(id);
	}
	@SuppressLint("NewApi")
	/**
	 * 根据Tag找到Fragment
	 * @param tag
	 * @return
	 */
	public Fragment findFragmentByTag(String tag) {
		return getFragmentManager().findFragmentByTag(tag);
	}
	@SuppressLint("NewApi")
	/**
	 * 根据Id找到Fragment
	 * @param id
	 * @return
	 */
	public Fragment findFragmentById(int id) {
		return getFragmentManager().findFragmentById(id);
	}

	public boolean isAppInstalled(String packageName) {
		// Collects every installed package name and checks for a match, so a name matching no
		// package yields false.
		List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);
		List<String> packageNames = new ArrayList<String>();
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String name = packageInfos.get(i).packageName;
				packageNames.add(name);
			}
		}
		return packageNames.contains(packageName);
	}

	public String getApplicationMetaData(String name) {
		ApplicationInfo ai=getApplicationInfo();
		Bundle bundle=ai.metaData;
		// Returns null when the application declares no meta-data. Bundle.getString also gives
		// null when the key is missing or holds a non-string value.
		if(bundle==null||bundle.isEmpty())return null;
		return bundle.getString(name);
	}
	public String getActivityMetaData(String name) {
		try {
			// The GET_META_DATA flag is needed for metaData to be filled in; an activity the
			// package manager cannot find yields null.
			ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(),
					PackageManager.GET_META_DATA);
			if(info==null)return null;
			Bundle bundle = info.metaData;
			if(bundle==null||bundle.isEmpty())return null;
			return bundle.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
