/*
 * Application subclass that, at process start, installs a crash handler and sends earlier crash
 * reports unless isDebug is set, then creates and initializes a BMapManager with mStrKey. It also
 * stores itself in the static app field so the nested listener can reach a Context and set
 * m_bKeyRight when the key is rejected. onTerminate destroys the map manager.
 */
package com.veltanor.autobang.base;

import android.app.Application;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class MyApplication extends Application {
	
	public boolean isDebug=false;
	public static MyApplication app;
	
	public BMapManager mBMapMan=null;
	
	public String mStrKey="YOUR_BAIDU_MAP_KEY";
	boolean m_bKeyRight=true;

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化崩溃处理并上传之前的崩溃日志
		loadAppExceptionOp();
		initBaiDuMap();
	}
	
	public void loadAppExceptionOp() {
		if (!isDebug) {
			LocalCrashHandler localCrashHandler = LocalCrashHandler
					.getInstance();
			localCrashHandler.init(this.getApplicationContext());
			localCrashHandler.sendPreviousReportsToServer();
		}
	}
	
	public void initBaiDuMap() {
		// app is set before init because the listener callbacks read MyApplication.app and would
		// find it null otherwise.
		app = this;
		mBMapMan = new BMapManager(this);
		mBMapMan.init(this.mStrKey, new MyGeneralListener());
	}
	
	@Override
	public void onTerminate() {
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onTerminate();
	}
	
	public static class MyGeneralListener implements MKGeneralListener {
		
		@Override
		public void onGetNetworkState(int iError) {
			// The same toast is shown for every iError value.
			Toast.makeText(MyApplication.app.getApplicationContext(), " 网络故障！",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Only code 300 clears m_bKeyRight; other permission codes are ignored.
			if (iError == 300) {
				// 授权Key错误：
				Toast.makeText(MyApplication.app.getApplicationContext(),
						"授权KEY值不正确！", Toast.LENGTH_LONG).show();
				MyApplication.app.m_bKeyRight = false;
			}
		}
	}

}
