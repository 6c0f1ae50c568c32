/*
 * Shows one screen that switches between a login form and a registration form, and the title text
 * "登录" or "注册" is the only record of which form is visible. All taps and focus changes go through
 * onClick and onFocusChange, which toggle the layouts, clear fields or call login() and
 * register(). Both requests are built the same way: a JSON body is Base64-encoded, then
 * URL-encoded, then appended to App.baseUrl followed by plain query parameters, and sent through
 * NetXUtils.getJson. A successful registration sets isRegister and calls login() with the returned
 * user. A successful login stores the user in App.user and in shared preferences, then closes the
 * activity.
 */
package com.caldafen.otomarket.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.caldafen.otomarket.bean.RequestData;
import com.caldafen.otomarket.bean.RequestDataAfter;
import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.utils.NetXUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Acts as its own click and focus listener, so every control is handled by the two callbacks
 * below.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener, View.OnFocusChangeListener {

	private TextView title;
	private View top_register;
	private View login_layout;
	private EditText login_user_name;
	private EditText login_pwd;
	private View register_layout;
	private EditText register_email;
	private EditText register_nickname;
	private EditText register_pwd1;
	private EditText register_pwd2;
	/**
	 * Holds the last parsed server response; after registration, login() takes the account name
	 * and password from it.
	 */
	private User user;

	private String ctl = "user";
	/**
	 * Set by login() or register() before each request is built, and used both inside the JSON
	 * body and as the act query parameter.
	 */
	private String act;
	private String sess_id = "YOUR_SESSION_ID";
	/** 标识，第一次登录为false；注册后为true **/
	private boolean isRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉系统标题，显示自定义
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		initView();

	}

	/**
	 * Looks up the views and wires the listeners; it runs after setContentView because
	 * findViewById searches the inflated layout.
	 */
	private void initView() {
		// 返回键
		View back = findViewById(R.id.img_back);
		// 标题："登录|注册"切换显示
		title = (TextView) findViewById(R.id.title);
		// 注册入口，"登录"界面右上角的"注册"
		top_register = findViewById(R.id.top_register);
		// 登录布局
		login_layout = findViewById(R.id.login_layout);
		// 注册布局
		register_layout = findViewById(R.id.register_layout);
		// 账号布局
		login_user_name = (EditText) findViewById(R.id.login_user_name);
		// 密码布局
		login_pwd = (EditText) findViewById(R.id.login_pwd);
		// 账号中的х号
		View login_user_name_img = findViewById(R.id.login_user_name_img);
		// 密码中的х号
		View login_pwd_img = findViewById(R.id.login_pwd_img);
		// 登录键
		Button login_btn = (Button) findViewById(R.id.login_btn);
		// 密码忘记入口
		View login_pwd_forget = findViewById(R.id.login_pwd_forget);

		// 注册邮箱布局
		register_email = (EditText) findViewById(R.id.register_email);
		// 注册昵称布局
		register_nickname = (EditText) findViewById(R.id.register_nickname);
		// 注册密码布局
		register_pwd1 = (EditText) findViewById(R.id.register_pwd1);
		// 再次输入注册密码
		register_pwd2 = (EditText) findViewById(R.id.register_pwd2);
		// 邮箱х号
		View register_email_img = findViewById(R.id.register_email_img);
		// 昵称х号
		View register_nickname_img = findViewById(R.id.register_nickname_img);
		// 密码х号
		View register_pwd1_img = findViewById(R.id.register_pwd1_img);
		// 再次输入密码х号
		View register_pwd2_img = findViewById(R.id.register_pwd2_img);
		Button register_btn = (Button) findViewById(R.id.register_btn);

		back.setOnClickListener(this);
		top_register.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		login_pwd_forget.setOnClickListener(this);
		register_btn.setOnClickListener(this);

		// Focus listeners on the text fields show and hide each field's clear icon through
		// onFocusChange.
		login_user_name.setOnFocusChangeListener(this);
		login_pwd.setOnFocusChangeListener(this);
		login_user_name_img.setOnClickListener(this);
		login_pwd_img.setOnClickListener(this);
		register_email_img.setOnClickListener(this);
		register_nickname_img.setOnClickListener(this);
		register_pwd1_img.setOnClickListener(this);
		register_pwd2_img.setOnClickListener(this);

		register_email.setOnFocusChangeListener(this);
		register_nickname.setOnFocusChangeListener(this);
		register_pwd1.setOnFocusChangeListener(this);
		register_pwd2.setOnFocusChangeListener(this);

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:// 当前为注册界面，点击后跳到登陆界面
			// On the register form, back returns to the login form; the break inside this branch
			// keeps that press from reaching finish().
			if ("注册".equals(title.getText().toString())) {
				login_layout.setVisibility(View.VISIBLE);
				register_layout.setVisibility(View.GONE);
				title.setText("登录");
				top_register.setVisibility(View.VISIBLE);
				break;
			}
			// 当前为登录界面，点击返回键，回到上级页面
			this.finish();
			break;
		// 当前为登录界面，右上角点击跳到注册页面
		case R.id.top_register:
			// The top register entry is hidden while the registration form shows, and the back
			// branch above makes it visible again.
			top_register.setVisibility(View.GONE);
			login_layout.setVisibility(View.GONE);
			register_layout.setVisibility(View.VISIBLE);
			title.setText("注册");
			break;
		// x号清除内容
		case R.id.login_user_name_img:
			login_user_name.setText("");
			break;
		case R.id.login_pwd_img:
			login_pwd.setText("");
			break;
		case R.id.login_btn:
			login();
			break;
		case R.id.register_email_img:
			register_email.setText("");
			break;
		case R.id.register_nickname_img:
			register_nickname.setText("");
			break;
		case R.id.register_pwd1_img:
			register_pwd1.setText("");
			break;
		case R.id.register_pwd2_img:
			register_pwd2.setText("");
			break;
		case R.id.register_btn:// 注册
			register();
			break;

		default:
			break;
		}

	}

	/**
	 * 焦点监听事件
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// 拿到焦点到时候，显示右边的X
		EditText et = (EditText) v;
		// Expects each watched field to sit in a LinearLayout whose last child is its clear icon;
		// any other parent type throws ClassCastException on this cast.
		LinearLayout p = (LinearLayout) et.getParent();// 拿到父控件

		if (hasFocus) {// 拥有焦点
			p.getChildAt(p.getChildCount() - 1).setVisibility(View.VISIBLE);
		} else {
			p.getChildAt(p.getChildCount() - 1).setVisibility(View.GONE);
		}
	}

	// 登录
	private void login() {
		// act is set first so that both the JSON body and the query string below carry dologin.
		act = "dologin";
		String user_key;
		String user_pwd;
		// 注册成功后自动登录
		if (isRegister) {
			// After registration the credentials come from the registration response, not the
			// form, and the empty checks are skipped.
			user_key = user.getUser_name();
			user_pwd = user.getUser_pwd();
		} else {
			// 获取登录账号，密码
			user_key = login_user_name.getText().toString();
			user_pwd = login_pwd.getText().toString();
			// 确保输入完整信息
			if (TextUtils.isEmpty(user_key)) {
				Toast.makeText(this, "请输入登录账号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(user_pwd)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		RequestData rd = new RequestData(App.city_id, ctl, null,
				App.m_latitude, App.m_longitude, null, App.sess_id);
		rd.setAct(act);
		// getJsonLogin adds the account and password to the request built from App's location and
		// session fields.
		String rdJson = RequestData.getJsonLogin(rd, user_key, user_pwd);
		// Base64.DEFAULT output can contain '+', '/', '=' and line breaks, so it is URL-encoded;
		// if encoding fails, the unencoded Base64 string is used as is.
		String requestData = Base64.encodeToString(rdJson.getBytes(), Base64.DEFAULT);
		try {
			requestData = URLEncoder.encode(requestData, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		RequestDataAfter rda = new RequestDataAfter(0, 1, ctl, act, "app",
				"android");
		// The RequestDataAfter values are sent again as plain query parameters after the encoded
		// data.
		String after = "&i_type=" + rda.getI_type() + "&r_type="
				+ rda.getR_type() + "&ctl=" + rda.getCtl() + "&act="
				+ rda.getAct() + "&from=" + rda.getFrom() + "&dev_type="
				+ rda.getDev_type();
		// The encoded data is joined directly onto App.baseUrl with no separator, so baseUrl must
		// end where this value begins.
		String path = App.baseUrl + requestData + after;
		NetXUtils.getJson(this, path, new NetXUtils.NetState() {

			@Override
			public void ok(String data) {

				Gson gson = new Gson();
				// Every response replaces the user field, whatever its status, and its info text
				// is shown as a toast.
				user = gson.fromJson(data, User.class);
				Toast.makeText(LoginActivity.this, user.getInfo(), Toast.LENGTH_SHORT).show();
				// Only status 1 counts as success; any other status leaves App.user and the stored
				// preferences unchanged and keeps the screen open.
				if (user.getStatus() == 1) {
					// 登陆成功，则从新给user赋值，返回主页
					App.user = user;

					// commit() writes the preferences synchronously, so they are saved before
					// finish() closes the screen.
					SharedPreferences preferences = getSharedPreferences(
							"user_o2o.xml", MODE_PRIVATE);
					SharedPreferences.Editor edit = preferences.edit();
					edit.putBoolean("isLogin", true);
					edit.putString("id", user.getId());
					edit.putString("user_name", user.getUser_name());
					edit.putString("user_pwd", user.getUser_pwd());
					edit.putString("email", user.getEmail());
					edit.putString("mobile", user.getMobile());
					edit.commit();
					LoginActivity.this.finish();
				}
			}

			// Failures reach this callback and do nothing, so the form stays as it was.
			@Override
			public void error(String s) {
			}
		});

	}

	// 注册
	private void register() {
		act = "doregister";
		// 用户输入的注册信息
		String user_email = register_email.getText().toString();
		String user_name = register_nickname.getText().toString();
		String user_pwd = register_pwd1.getText().toString();
		// 二次输入的密码
		String user_pwd2 = register_pwd2.getText().toString();
		// The checks run in order and only the first failure shows its message; for example, a
		// filled email with an empty nickname stops at the nickname toast, and nothing is sent.
		if (TextUtils.isEmpty(user_email)) {
			Toast.makeText(this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(user_name)) {
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(user_pwd) || TextUtils.isEmpty(user_pwd2)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (!user_pwd.equals(user_pwd2)) {
			Toast.makeText(this, "2次密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			RequestData rd = new RequestData(15, ctl, null, App.m_latitude,
					App.m_longitude, null, App.sess_id);
			rd.setAct(act);
			// Built like the login request, with getJsonRegister adding the email, nickname and
			// password.
			String rdJson = RequestData.getJsonRegister(rd, user_email,
					user_name, user_pwd);
			String requestData = Base64.encodeToString(rdJson.getBytes(), Base64.DEFAULT);
			try {
				requestData = URLEncoder.encode(requestData, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			RequestDataAfter rda = new RequestDataAfter(0, 1, ctl, act, "app",
					"android");
			String after = "&i_type=" + rda.getI_type() + "&r_type="
					+ rda.getR_type() + "&ctl=" + rda.getCtl() + "&act="
					+ rda.getAct() + "&from=" + rda.getFrom() + "&dev_type="
					+ rda.getDev_type();
			String path = App.baseUrl + requestData + after;
			NetXUtils.getJson(this, path, new NetXUtils.NetState() {

				@Override
				public void ok(String data) {
					Gson gson = new Gson();
					user = gson.fromJson(data, User.class);
					Toast.makeText(LoginActivity.this, user.getInfo(), Toast.LENGTH_SHORT)
							.show();
					// isRegister is set before login() so that it reads the credentials from this
					// response instead of the login form; the flag stays true for the rest of the
					// activity's life.
					if (user.getStatus() == 1) {
						// 注册成功，自动登录
						isRegister = true;
						login();

					}
				}

				@Override
				public void error(String s) {
				}
			});

		}
	}

}
