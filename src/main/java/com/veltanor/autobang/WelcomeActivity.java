/*
 * Splash screen that prepares app state and then hands off to the next screen. onCreate starts two
 * background tasks: one requests car type data through RequestUtil and stores it, the other waits
 * two seconds, saves remote config flags and a device id, tries automatic login from saved
 * credentials, clears cached city and car rows, and then calls goNext. goNext picks the help
 * screen or the main screen by comparing a stored version code with the installed one.
 */
package com.veltanor.autobang;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.common.util.CommonTools;
import com.common.util.DeviceInfo;
import com.mobclick.android.MobclickAgent;
import com.veltanor.autobang.activity.HelpActivity;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.condition.PublicCondition;
import com.veltanor.autobang.condition.RequestUtil;
import com.veltanor.autobang.dao.DaoCarInfo;
import com.veltanor.autobang.dao.DaoCarType;
import com.veltanor.autobang.dao.DaoCityInfo;
import com.veltanor.autobang.entity.CarBrandInfo;
import com.veltanor.autobang.entity.LoginInfo;
import com.veltanor.autobang.entity.ResponseInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Map;

public class WelcomeActivity extends BaseActivity {

	/**
	 * Static so the inner tasks and login can reach the activity; each onCreate overwrites it with
	 * the newest instance.
	 */
	private static WelcomeActivity context;

	/**
	 * Default shared preferences, holding the remote config flags, the device id and the last seen
	 * app version; login uses the separate "user" file instead.
	 */
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		sp = PreferenceManager.getDefaultSharedPreferences(context);

		setContentView(R.layout.welcome);
		new GetCarTypeTask().execute();
		new InitTask().execute();
	}

	/**
	 * 本地保存的用户信息，尝试自动登录
	 * 
	 */
	private void login() {
		// Only InitTask.doInBackground calls this, so the login request runs off the UI thread.
		SharedPreferences sp_user = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		String username = sp_user.getString("sp_phone", null);
		String password = sp_user.getString("sp_password", null);

		SharedPreferences.Editor edit = sp_user.edit();
		// The current car id is reset to "-1" on every launch, whether or not login succeeds.
		edit.putString("currcarid", "-1");

		if (username != null && password != null) {
			Map<String, String> map = RequestUtil.getParams();
			map.put("phone", username);
			map.put("passwd", password);

			ResponseInfo res = RequestUtil.login(context, map);
			if (res.state == 1) {
				LoginInfo logininfo = (LoginInfo) res.obj;
				edit.putBoolean("sp_islogin", true);
				edit.putString("sp_userid", logininfo.getUid());
				edit.putString("curruserid", logininfo.getUid());
				edit.putString("sp_balance", logininfo.getBalance());

				// The selected car index falls back to 0 when it is negative or not a number: " 2
				// " stores 2, "-3" stores 0 and "abc" stores 0.
				int index = 0;
				try {
					index = Integer.parseInt(logininfo.getSelected().trim());
					if (index < 0)
						index = 0;

					edit.putInt("sp_selectcarindex", index);
				} catch (NumberFormatException e) {
					edit.putInt("sp_selectcarindex", 0);
				}

				CommonTools.debugPrint("自动登录成功！" + logininfo.toString());
			} else {
				edit.putBoolean("sp_islogin", false);
			}
		} else {
			edit.putBoolean("sp_islogin", false);
		}
		// Every change above, including the not-logged-in flag, is written in this single commit.
		edit.commit();
	}

	public void goNext() {
		/** 判断是否是升级后首次登录 **/
		int curr_version = sp.getInt("appversion_curr", -1);
		int new_version = CommonTools.getAppVersionCode(context);
		// A missing stored version reads as -1, so a first install also differs from the real
		// version code and opens the help screen; this class never writes appversion_curr itself.
		if (new_version != curr_version) {
			// 首次登录进入帮助页
			Intent intent = new Intent(context, HelpActivity.class);
			next(intent);
			finish();
		} else {
			Intent in_main = new Intent(context, MainActivity.class);
			next(in_main);
			finish();
		}
	}

	/**
	 * Copies the bundled raw database resource to files/app/autobang.db in 2048-byte chunks, only
	 * when that file does not exist yet, creating the parent folder first.
	 */
	private void initDB() throws SQLException {
		try {
			File dbFile = new File(getFilesDir().getAbsolutePath()
					+ "/app/autobang.db");

			File folder = dbFile.getParentFile();
			if (!folder.exists()) {
				folder.mkdirs();
			}

			if (!dbFile.exists()) {
				InputStream is = context.getResources().openRawResource(
						R.raw.autobang);
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(dbFile);
				} catch (FileNotFoundException e) {
				}
				byte[] buffer = new byte[2048];
				int length = 0;
				try {
					while ((length = is.read(buffer)) != -1) {
						fos.write(buffer, 0, length);
					}
					fos.flush();
				} catch (IOException e) {
				}

				if (null != is) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}

				if (null != fos) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取新数据库车型信息并保存；
	 * 
	 * 
	 */
	class GetCarTypeTask extends
			AsyncTask<Map<String, String>, Integer, ResponseInfo> {

		@Override
		protected ResponseInfo doInBackground(Map<String, String>... params) {

			DaoCarType dao = new DaoCarType(context);
			dao.getRowCount(CarBrandInfo.class.getSimpleName());
			dao.close();

			// State 1 means obj holds the car type text, which PublicCondition.opCarsType then
			// processes; any other state changes nothing here.
			ResponseInfo rs = RequestUtil.getCarType(context, null);

			if (rs.state == 1) {
				PublicCondition condition = new PublicCondition();
				condition.opCarsType(context, (String) rs.obj);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
		}
	}

	private class InitTask extends AsyncTask<String, Integer, ResponseInfo> {

		@Override
		protected ResponseInfo doInBackground(String... params) {
			ResponseInfo resInfo = new ResponseInfo();
			resInfo.state = 1;

			try {
				// Keeps the welcome screen up for at least two seconds, because the setup below
				// and goNext only run after this wait.
				Thread.sleep(2000);
				SharedPreferences.Editor edit = sp.edit();
				String isFanKui = MobclickAgent.getConfigParams(context,
						"fankui");
				if (isFanKui != null) {
					edit.putString("fankui", isFanKui.trim());
				}

				String isCatchException = MobclickAgent.getConfigParams(
						context, "catchException");
				if (isCatchException != null) {
					edit.putString("catchException", isCatchException.trim());
				}
				String deviceid = sp.getString("deviceid", null);
				CommonTools.debugPrint("deviceID --->> " + deviceid);
				// A device id is generated only once; later launches reuse the stored value, which
				// the car cleanup below reads back.
				if (TextUtils.isEmpty(deviceid)) {
					DeviceInfo deviceInfo = new DeviceInfo(context);
					edit.putString("deviceid", deviceInfo.getOnlyId());
					edit.commit();
				}

				edit.commit();
				login();

				DaoCityInfo dao_city = new DaoCityInfo(context);
				dao_city.deleteAll();
				dao_city.close();

				DaoCarInfo dao_car = new DaoCarInfo(context);
				// Deletes the cached car row found under the device id, or under "-1" if none is
				// stored.
				dao_car.delete(dao_car.queryById(sp.getString("deviceid", "-1")));
				dao_car.close();

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including one from login or the DAOs, sets state 3, but
				// onPostExecute ignores the state and always calls goNext.
				resInfo.state = 3;
			}

			return resInfo;
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {

			super.onPostExecute(result);
			goNext();
		}
	}
}
