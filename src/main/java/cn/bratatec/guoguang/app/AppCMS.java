package cn.bratatec.guoguang.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.bratatec.guoguang.bean.UserCMS;
import cn.bratatec.guoguang.utils.SharedPreferencesUtilsCMS;
import cn.jpush.android.api.JPushInterface;

import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.bean2.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The application. Holds the portal's logged-in user; a login kept with "remember me" is restored
 * from the prefs that LoginActivityCMS writes.
 */
public class AppCMS extends Application {

	public static String account;
	/** MD5 of the password */
	public static String password;
	public static String userid;
	public static Bitmap usericon_bitmap;
	/** true while the one-screen home is open */
	public static boolean isStart;

	private UserCMS user_cms;

	public void setUser_cms(UserCMS user_cms) {
		this.user_cms = user_cms;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		JPushInterface.init(this);
		restoreLogin();
	}

	/**
	 * "account" and "password" are kept only with "remember me"; with them the market's session
	 * (sess_id, user_name, user_pwd) comes back too.
	 */
	private void restoreLogin() {
		String a = SharedPreferencesUtilsCMS.getString(this, "account");
		String p = SharedPreferencesUtilsCMS.getString(this, "password");
		if (TextUtils.isEmpty(a) || TextUtils.isEmpty(p)) {
			return;
		}
		account = a;
		password = p;
		userid = SharedPreferencesUtilsCMS.getString(this, "userid");
		String sess_id = SharedPreferencesUtilsCMS.getString(this, "sess_id");
		if (sess_id != null) {
			// the same keys as the login answer's "o2o" object
			JsonObject o2o = new JsonObject();
			o2o.addProperty("sess_id", sess_id);
			o2o.addProperty("user_name", SharedPreferencesUtilsCMS.getString(this, "user_name"));
			o2o.addProperty("user_pwd", SharedPreferencesUtilsCMS.getString(this, "user_pwd"));
			App.user = new Gson().fromJson(o2o, User.class);
			App.sess_id = sess_id;
		}
	}
}
