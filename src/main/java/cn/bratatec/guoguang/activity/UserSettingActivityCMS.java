/*
 * Settings screen with three actions: back, open the change-password screen, and log out. Log out
 * acts only while AppCMS.userid is set. It shows a confirm dialog at the bottom of the screen.
 * Confirming clears the user state held in AppCMS and App, overwrites the stored login and
 * Qamg_2132_ keys with null, returns result code 9 and closes the screen.
 */
package cn.bratatec.guoguang.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bratatec.guoguang.app.AppCMS;
import cn.bratatec.guoguang.utils.SharedPreferencesUtilsCMS;
import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.activity.App;

public class UserSettingActivityCMS extends FragmentActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cms_activity_setting);

		ImageView back = (ImageView) findViewById(R.id.setting_back);
		back.setOnClickListener(this);

		LinearLayout modify = (LinearLayout) findViewById(R.id.user_setting_modify);
		modify.setOnClickListener(this);

		LinearLayout exit = (LinearLayout) findViewById(R.id.user_setting_logout);
		exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One listener serves all three rows; the choice is made by view id.
		switch (v.getId()) {
			case R.id.setting_back:
				finish();
				break;
			case R.id.user_setting_modify:
				Intent i = new Intent(this, ModifyPwdActivityCMS.class);
				startActivity(i);
				break;
			case R.id.user_setting_logout:
				// When no user id is held, tapping log out does nothing.
				if (AppCMS.userid != null) {
					final AlertDialog out_dialog = new AlertDialog.Builder(this).create();
					View out_view = LayoutInflater.from(this).inflate(R.layout.cms_userinfo_logout_dialog, null);
					View out_ok = out_view.findViewById(R.id.userinfo_logout_dialog_ok);
					View out_cancel = out_view.findViewById(R.id.userinfo_logout_dialog_cancel);

					out_ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Session state is cleared in both application holders, AppCMS and
							// App, so neither keeps the old user in memory.
							AppCMS app = (AppCMS) getApplication();
							app.setUser_cms(null);
							AppCMS.account = null;
							AppCMS.password = null;
							AppCMS.userid = null;
							AppCMS.usericon_bitmap = null;

							App.user = null;
							App.sess_id = null;

							// Each stored login value is overwritten with null through the same
							// helper that saves it.
							SharedPreferencesUtilsCMS.putString(UserSettingActivityCMS.this, "account", null);
							SharedPreferencesUtilsCMS.putString(UserSettingActivityCMS.this, "password", null);
							SharedPreferencesUtilsCMS.putString(UserSettingActivityCMS.this, "user_pwd", null);
							SharedPreferencesUtilsCMS.putString(UserSettingActivityCMS.this, "userid", null);
							SharedPreferencesUtilsCMS.putString(UserSettingActivityCMS.this, "sess_id", null);
							SharedPreferencesUtilsCMS.putString(UserSettingActivityCMS.this, "user_name", null);

							// The Qamg_2132_ keys are cleared the same way, one call per key.
							SharedPreferencesUtilsCMS.putString(UserSettingActivityCMS.this, "Qamg_2132_activationauth", null);
							SharedPreferencesUtilsCMS.putString(UserSettingActivityCMS.this, "Qamg_2132_auth", null);
							SharedPreferencesUtilsCMS.putString(UserSettingActivityCMS.this, "Qamg_2132_checkfollow", null);
							SharedPreferencesUtilsCMS.putString(UserSettingActivityCMS.this, "Qamg_2132_lastact", null);
							SharedPreferencesUtilsCMS.putString(UserSettingActivityCMS.this, "Qamg_2132_lastcheckfeed", null);
							SharedPreferencesUtilsCMS.putString(UserSettingActivityCMS.this, "Qamg_2132_lastvisit", null);
							SharedPreferencesUtilsCMS.putString(UserSettingActivityCMS.this, "Qamg_2132_lip", null);
							SharedPreferencesUtilsCMS.putString(UserSettingActivityCMS.this, "Qamg_2132_loginuser", null);
							SharedPreferencesUtilsCMS.putString(UserSettingActivityCMS.this, "Qamg_2132_pmnum", null);
							SharedPreferencesUtilsCMS.putString(UserSettingActivityCMS.this, "Qamg_2132_saltkey", null);
							SharedPreferencesUtilsCMS.putString(UserSettingActivityCMS.this, "Qamg_2132_security_cookiereport", null);
							SharedPreferencesUtilsCMS.putString(UserSettingActivityCMS.this, "Qamg_2132_sid", null);
							SharedPreferencesUtilsCMS.putString(UserSettingActivityCMS.this, "Qamg_2132_ulastactivity", null);

							// The dialog is dismissed before finish so it is not left attached to
							// a closing activity.
							out_dialog.dismiss();

							// Result code 9 reaches the starting activity only if it started this
							// screen for a result.
							setResult(9);
							finish();
						}
					});
					out_cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							out_dialog.dismiss();
						}
					});

					out_dialog.show();
					out_dialog.getWindow().setContentView(out_view);  //注意：这句代码必须放到show()之下
					// This anchors the custom dialog view to the bottom of the window.
					out_dialog.getWindow().setGravity(Gravity.BOTTOM);
				}
				break;
		}
	}
}
