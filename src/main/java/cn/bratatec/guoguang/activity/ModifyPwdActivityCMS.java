/*
 * Lets the logged-in user change the password: three fields are checked locally, then the MD5 of
 * the new password is posted for AppCMS.userid. The old-password check compares the MD5 of the
 * typed text with AppCMS.password, which holds a hash. After a success, that field and the stored
 * preference are both replaced with the new hash, so later checks compare against the current
 * password.
 */
package cn.bratatec.guoguang.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import cn.bratatec.guoguang.app.AppCMS;
import cn.bratatec.guoguang.myinterface.NetStateCMS;
import cn.bratatec.guoguang.utils.MD5CMS;
import cn.bratatec.guoguang.utils.NetXUtilsCMS;
import cn.bratatec.guoguang.utils.SharedPreferencesUtilsCMS;
import cn.bratatec.xiqing.R;

import com.lidroid.xutils.http.RequestParams;
import com.umeng.socialize.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdActivityCMS extends FragmentActivity {
	private EditText pwd_old;
	private EditText pwd_new1;
	private EditText pwd_new2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cms_activity_modify_pwd);
		initView();
	}	
	private void initView() {
		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pwd_old = (EditText) findViewById(R.id.modify_password_old);
		pwd_new1 = (EditText) findViewById(R.id.modify_password_new1);
		pwd_new2 = (EditText) findViewById(R.id.modify_password_new2);
		View submit = findViewById(R.id.modify_password_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//校验输入
				String old = pwd_old.getText().toString();
				String new1 = pwd_new1.getText().toString();
				String new2 = pwd_new2.getText().toString();
				// Checks run in order and the first failure shows a toast and stops: any empty
				// field, then the old password's hash differing from AppCMS.password, then the two
				// new entries differing. Only when all three pass is the request sent.
				if (TextUtils.isEmpty(old) || TextUtils.isEmpty(new1) || TextUtils.isEmpty(new2)) {
					Toast.makeText(ModifyPwdActivityCMS.this, "输入不能为空", Toast.LENGTH_SHORT).show();
				}else if (!MD5CMS.getMD5(old).equals(AppCMS.password)) {
					Toast.makeText(ModifyPwdActivityCMS.this, "旧密码不正确", Toast.LENGTH_SHORT).show();
				}else if (!new1.equals(new2)) {
					Toast.makeText(ModifyPwdActivityCMS.this, "2次新密码不一样", Toast.LENGTH_SHORT).show();
				}else {
					loadData();
				}
			}
		});
		
	}
	private void loadData() {
		// 提交
		String url = "http://cms.example/api.php?op=ggt_api&action=users&type=1&userid="
				+ AppCMS.userid;
		Log.i("", "AppCMS.userid=" + url);
		RequestParams params = new RequestParams();
		// The server receives only the hash of the new password, taken from the field's current
		// text.
		params.addBodyParameter("password",
				MD5CMS.getMD5(pwd_new1.getText().toString()));
		NetXUtilsCMS.getJsonPost(url, params, new NetStateCMS() {

			@Override
			public void ok(String json) {
				JSONObject obj;
				try {
					obj = new JSONObject(json);
					// Success requires a status key equal to ok in any letter case; any other
					// reply clears all three fields so the user starts over.
					if (obj.has("status")
							&& "ok".equalsIgnoreCase(obj.getString("status"))) {
						Toast.makeText(ModifyPwdActivityCMS.this, "修改密码成功", Toast.LENGTH_SHORT)
								.show();
						// Recomputed from the field, which still holds the submitted text, so
						// memory and preferences match what the server received.
						AppCMS.password = MD5CMS.getMD5(pwd_new1.getText().toString());
						SharedPreferencesUtilsCMS.putString(ModifyPwdActivityCMS.this,
								"password", AppCMS.password);
						finish();
					} else {
						Toast.makeText(ModifyPwdActivityCMS.this, "修改密码失败", Toast.LENGTH_SHORT)
								.show();
						pwd_old.setText("");
						pwd_new1.setText("");
						pwd_new2.setText("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void error(String error) {

			}
		});

	}

}
