/*
 * Drives a single screen that switches between a login form and a registration form, posting
 * credentials to the portal API and saving the returned session data. onClick routes button taps:
 * two buttons toggle which input rows are visible, and others call login, register or
 * getVerifyCode. Each request posts form fields through NetXUtilsCMS and handles the JSON reply in
 * an ok/error callback on a NetStateCMS. The shared mDialog field holds the loading dialog for the
 * request in flight, and the url field is overwritten by whichever request runs last. A
 * Handler-driven countdown limits how often a verification code can be requested.
 */
package cn.bratatec.guoguang.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.guoguang.app.AppCMS;
import cn.bratatec.guoguang.bean.UserBbs;
import cn.bratatec.guoguang.bean.UserCMS;
import cn.bratatec.guoguang.myinterface.NetStateCMS;
import cn.bratatec.guoguang.utils.LoadingWaitUtilsCMS;
import cn.bratatec.guoguang.utils.MD5CMS;
import cn.bratatec.guoguang.utils.NetXUtilsCMS;
import cn.bratatec.guoguang.utils.SharedPreferencesUtilsCMS;
import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.http.RequestParams;
import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.bean2.User;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录与注册
 */
public class LoginActivityCMS extends FragmentActivity implements View.OnClickListener {

    /**
     * View references bound in initView; every click handler below assumes initView has run, so
     * the order in onCreate matters.
     */
    private View back;
    private AutoCompleteTextView account;
    private EditText password;
    private CheckBox rememberMe;
    private Button login;
    private Button reg;

    private Button reg2;
    private Button exit;
    private TextView tv_title;

    private LinearLayout middleLayout;

    private TextView tv_registe;
    private TextView login_forget;
    private TextView tv_prompt;

    private View pwdLayout2;
    private EditText password2;
    private View phoneLayout;
    private EditText phone;
    private View verifyCodeLayout;
    private Button verifyCodeGet;
    private EditText verifyCode;
    /**
     * Set from the "cms" object of a successful login or register reply and handed to the
     * application object.
     */
    private UserCMS user_cms;
    private Intent intent;
    /**
     * Loading dialog for the current request; both callbacks dismiss it and set it to null, so a
     * second dismiss does nothing.
     */
    private ProgressDialog mDialog;
    /**
     * Endpoint of the most recent request, reassigned by each of login, register and getVerifyCode
     * before it posts.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title window feature has to be requested before setContentView, or the platform
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cms_activity_login);

        // initView must run first, because initClick attaches listeners to the views it looks up
        // and would get nulls otherwise.
        initView();
        initClick();
    }

    private void initClick() {
        back.setOnClickListener(this);
        login.setOnClickListener(this);
        reg.setOnClickListener(this);
        reg2.setOnClickListener(this);
        exit.setOnClickListener(this);
        tv_registe.setOnClickListener(this);
        verifyCodeGet.setOnClickListener(this);
        login_forget.setOnClickListener(this);
    }

    private void initView() {
        back = findViewById(R.id.back);
        account = (AutoCompleteTextView) findViewById(R.id.login_account);
        password = (EditText) findViewById(R.id.login_password);
        rememberMe = (CheckBox) findViewById(R.id.login_checkbox_rememberMe);
        login = (Button) findViewById(R.id.login_btn_login);
        reg = (Button) findViewById(R.id.login_btn_reg);
        middleLayout = (LinearLayout) findViewById(R.id.login_middle_layout);

        tv_registe = (TextView) findViewById(R.id.login_now_registe);
        login_forget = (TextView) findViewById(R.id.login_forget_pass);
        tv_prompt = (TextView) findViewById(R.id.login_prompt);

        pwdLayout2 = findViewById(R.id.login_password_layout2);
        password2 = (EditText) findViewById(R.id.login_password2);

        phoneLayout = findViewById(R.id.login_phone_layout);
        phone = (EditText) findViewById(R.id.login_phone);

        verifyCodeLayout = findViewById(R.id.login_verifycode_layout);
        verifyCodeGet = (Button) findViewById(R.id.login_verifycode_get);
        verifyCode = (EditText) findViewById(R.id.login_verifycode);

        reg2 = (Button) findViewById(R.id.login_btn_reg2);
        exit = (Button) findViewById(R.id.login_btn_exit);
        tv_title = (TextView) findViewById(R.id.login_title);
    }

    @Override
    public void onClick(View v) {
        // One listener serves every clickable view, and the view id picks the branch; ids with no
        // case fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.login_verifycode_get:
                // isVerifyGetting stays true while the countdown runnable is ticking, so taps
                // during those seconds do not send another code request.
                if (!isVerifyGetting){
                    getVerifyCode();
                }
                break;
            // Both the inline "register now" link and the register button switch the form into
            // registration mode.
            case R.id.login_now_registe:
            case R.id.login_btn_reg:
                // Registration mode shows the middle block, the phone and verification-code rows,
                // the submit (reg2) and cancel (exit) buttons, and hides login, reg and the
                // remember-me box.
                middleLayout.setVisibility(View.VISIBLE);

                pwdLayout2.setVisibility(View.GONE);
                rememberMe.setVisibility(View.GONE);

                reg2.setVisibility(View.VISIBLE);
                exit.setVisibility(View.VISIBLE);
                reg.setVisibility(View.GONE);
                login.setVisibility(View.GONE);

                tv_prompt.setText("请注册");
                phoneLayout.setVisibility(View.VISIBLE);
                verifyCodeLayout.setVisibility(View.VISIBLE);
                tv_title.setText("注册");
                break;
            case R.id.login_forget_pass:
                intent = new Intent(this, WebViewActivityCMS.class);
                intent.putExtra("url", "http://portal.example/findpassword.php");
                startActivity(intent);
                break;
            case R.id.login_btn_login:
                login();
                break;
            case R.id.login_btn_reg2:
                register();
                break;
            case R.id.login_btn_exit:
                // Returns to login mode; reg is hidden here as well, so once registration mode has
                // been entered and left, only the login button shows.
                middleLayout.setVisibility(View.GONE);

                pwdLayout2.setVisibility(View.GONE);
                rememberMe.setVisibility(View.GONE);

                reg2.setVisibility(View.GONE);
                exit.setVisibility(View.GONE);
                reg.setVisibility(View.GONE);
                login.setVisibility(View.VISIBLE);

                tv_prompt.setText("请登录");
                phoneLayout.setVisibility(View.GONE);
                verifyCodeLayout.setVisibility(View.GONE);
                tv_title.setText("登录");
                break;
            default:
                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        // Both fields must be non-empty; each empty check shows a toast and returns before any
        // request is made.
        final String inputAccount = account.getText()
                .toString();
        if (TextUtils.isEmpty(inputAccount)) {
            Toast.makeText(LoginActivityCMS.this, "请输入账号", Toast.LENGTH_SHORT).show();
            return;
        }

        final String inputPwd = password.getText().toString();
        if (TextUtils.isEmpty(inputPwd)) {
            Toast.makeText(LoginActivityCMS.this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // The password is sent as an MD5 digest of the typed text, never as the raw input.
        url = "http://portal.example/api.php?op=ggt_api&action=login";
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", inputAccount);
        params.addBodyParameter("password", MD5CMS.getMD5(inputPwd));
        // The dialog is shown before the post, and each callback below dismisses it.
        mDialog = LoadingWaitUtilsCMS.wait2(this);
        mDialog.show();
        NetXUtilsCMS.getJsonPost(url, params, new NetStateCMS() {

            @Override
            public void  ok(String json) {
                if(mDialog!=null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                try {
                    JsonObject obj = new JsonParser().parse(json).getAsJsonObject();
                    // A reply whose status is "ERR" shows the server's msg and stops; any other
                    // reply, including one with no status key, is treated as success.
                    if(obj.has("status")&&"ERR".equals(obj.get("status").getAsString())){
                        Toast.makeText(LoginActivityCMS.this, obj.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                        return;
                    }else{
                        Gson gson = new Gson();
                        // Gson returns null for an absent "cms" element, and the getUsername call
                        // further down then throws, which lands in the catch branch and shows
                        // "登录失败.".
                        user_cms = gson.fromJson(obj.get("cms"), UserCMS.class);
                        User user_o2o = null;
                        UserBbs user_bbs = null;
                        // The o2o and cookies parts are optional; when either key is missing the
                        // variable stays null at this point.
                        if (obj.has("o2o")){user_o2o = gson.fromJson(obj.get("o2o"), User.class);}
                        if (obj.has("cookies")){user_bbs = gson.fromJson(obj.get("cookies"), UserBbs.class);}
                        // App.user is assigned before the null replacement below, so it stays null
                        // when the reply had no o2o part, while the preferences receive the fields
                        // of an empty User.
                        App.user = user_o2o;
                        // 回复中没有商城用户或论坛cookies时, 下面存入空值
                        if (user_o2o == null){user_o2o = new User();}
                        if (user_bbs == null){user_bbs = new UserBbs();}
                        App.sess_id = user_o2o.getSess_id();
                        AppCMS app = (AppCMS) getApplication();
                        app.setUser_cms(user_cms);
                        AppCMS.account = user_cms.getUsername();
                        // AppCMS.password holds the same MD5 digest that was sent, so remember-me
                        // stores the digest rather than the typed password.
                        AppCMS.password = MD5CMS.getMD5(inputPwd);
                        AppCMS.userid = user_cms.getUserid();

                        System.out.println("login::"+String.valueOf(user_cms));
                        Toast.makeText(LoginActivityCMS.this, "登录成功", Toast.LENGTH_SHORT).show();

                        // Session and forum cookie values are written to preferences whatever the
                        // remember-me state; with the empty placeholder objects they are whatever
                        // a fresh User or UserBbs returns.
                        SharedPreferencesUtilsCMS.putString(LoginActivityCMS.this, "user_pwd", user_o2o.getUser_pwd());
                        SharedPreferencesUtilsCMS.putString(LoginActivityCMS.this, "userid", user_cms.getUserid());
                        SharedPreferencesUtilsCMS.putString(LoginActivityCMS.this, "sess_id", user_o2o.getSess_id());
                        SharedPreferencesUtilsCMS.putString(LoginActivityCMS.this, "user_name", user_o2o.getUser_name());
                        SharedPreferencesUtilsCMS.putString(LoginActivityCMS.this, "Qamg_2132_activationauth", user_bbs.getQamg_2132_activationauth());
                        SharedPreferencesUtilsCMS.putString(LoginActivityCMS.this, "Qamg_2132_auth", user_bbs.getQamg_2132_auth());
                        SharedPreferencesUtilsCMS.putString(LoginActivityCMS.this, "Qamg_2132_checkfollow", user_bbs.getQamg_2132_checkfollow());
                        SharedPreferencesUtilsCMS.putString(LoginActivityCMS.this, "Qamg_2132_lastact", user_bbs.getQamg_2132_lastact());
                        SharedPreferencesUtilsCMS.putString(LoginActivityCMS.this, "Qamg_2132_lastcheckfeed", user_bbs.getQamg_2132_lastcheckfeed());
                        SharedPreferencesUtilsCMS.putString(LoginActivityCMS.this, "Qamg_2132_lastvisit", user_bbs.getQamg_2132_lastvisit());
                        SharedPreferencesUtilsCMS.putString(LoginActivityCMS.this, "Qamg_2132_lip", user_bbs.getQamg_2132_lip());
                        SharedPreferencesUtilsCMS.putString(LoginActivityCMS.this, "Qamg_2132_loginuser", user_bbs.getQamg_2132_loginuser());
                        SharedPreferencesUtilsCMS.putString(LoginActivityCMS.this, "Qamg_2132_pmnum", user_bbs.getQamg_2132_pmnum());
                        SharedPreferencesUtilsCMS.putString(LoginActivityCMS.this, "Qamg_2132_saltkey", user_bbs.getQamg_2132_saltkey());
                        SharedPreferencesUtilsCMS.putString(LoginActivityCMS.this, "Qamg_2132_security_cookiereport", user_bbs.getQamg_2132_security_cookiereport());
                        SharedPreferencesUtilsCMS.putString(LoginActivityCMS.this, "Qamg_2132_sid", user_bbs.getQamg_2132_sid());
                        SharedPreferencesUtilsCMS.putString(LoginActivityCMS.this, "Qamg_2132_ulastactivity", user_bbs.getQamg_2132_ulastactivity());

                        // Only the account and hashed password depend on the checkbox; unchecked,
                        // both keys are overwritten with null.
                        if (rememberMe.isChecked()) {// 保存记住密码
                            SharedPreferencesUtilsCMS.putString(
                                    LoginActivityCMS.this, "account",
                                    AppCMS.account);
                            SharedPreferencesUtilsCMS.putString(
                                    LoginActivityCMS.this, "password",
                                    AppCMS.password);
                        } else {// 清除账号和密码
                            SharedPreferencesUtilsCMS.putString(
                                    LoginActivityCMS.this, "account", null);
                            SharedPreferencesUtilsCMS.putString(
                                    LoginActivityCMS.this, "password", null);
                        }

                        // Result code 10 tells the launching activity that login succeeded; the
                        // error paths finish nothing and set no result.
                        setResult(10);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivityCMS.this, "登录失败.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void  error(String error) {
                if(mDialog!=null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                Toast.makeText(LoginActivityCMS.this, "登录失败.", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 注册
     */
    private void register( ) {
        // Checks run in a fixed order (account, password, empty phone, phone format, verification
        // code), and only the first failing one is reported.
        final String inputAccount = account.getText()
                .toString();
        if (TextUtils.isEmpty(inputAccount)) {
            Toast.makeText(LoginActivityCMS.this, "请输入账号", Toast.LENGTH_SHORT).show();
            return;
        }

        final String inputPwd = password.getText().toString();
        if (TextUtils.isEmpty(inputPwd)) {
            Toast.makeText(LoginActivityCMS.this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        String phoneStr = phone.getText().toString();
        if (TextUtils.isEmpty(phoneStr)) {
            Toast.makeText(LoginActivityCMS.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The format check uses isMobilePhone; for example "13564" passes the empty check but
        // fails here.
        if (!isMobilePhone(phoneStr)) {
            Toast.makeText(LoginActivityCMS.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        final String verifyCodeStr = verifyCode.getText().toString();
        if (TextUtils.isEmpty(verifyCodeStr)) {
            Toast.makeText(LoginActivityCMS.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // Same hashed-password scheme as login, plus the phone number and the code the user typed
        // from the SMS.
        url = "http://portal.example/api.php?op=ggt_api&action=register";
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", inputAccount);
        params.addBodyParameter("password", MD5CMS.getMD5(inputPwd));
        params.addBodyParameter("phone", phoneStr);
        params.addBodyParameter("verify", verifyCodeStr);
        mDialog = LoadingWaitUtilsCMS.wait2(this);
        mDialog.show();
        NetXUtilsCMS.getJsonPost(url, params, new NetStateCMS() {

            @Override
            public void  ok(String json) {
                if(mDialog!=null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                try {
                    JsonObject obj = new JsonParser().parse(json).getAsJsonObject();
                    // An "ERR" status shows the server message and keeps the form open so the user
                    // can correct the input.
                    if(obj.has("status")&&"ERR".equals(obj.get("status").getAsString())){
                        Toast.makeText(LoginActivityCMS.this, obj.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                        return;
                    }else{
                        Gson gson = new Gson();
                        user_cms = gson.fromJson(obj.get("cms"), UserCMS.class);
                        // Unlike login, "o2o" is read without a has check; if it is absent,
                        // getSess_id throws and the catch branch shows "注册失败.".
                        User user_o2o = gson.fromJson(obj.get("o2o"), User.class);
                        App.user = user_o2o;
                        App.sess_id = user_o2o.getSess_id();
                        AppCMS app = (AppCMS) getApplication();
                        app.setUser_cms(user_cms);
                        AppCMS.account = user_cms.getUsername();
                        AppCMS.password = MD5CMS.getMD5(inputPwd);
                        AppCMS.userid = user_cms.getUserid();

                        Toast.makeText(LoginActivityCMS.this, "注册成功.", Toast.LENGTH_SHORT).show();
                        // No setResult call precedes this finish, so the caller sees the default
                        // result rather than 10.
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivityCMS.this, "注册失败.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(String error) {
                if(mDialog!=null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                Toast.makeText(LoginActivityCMS.this, "注册失败.", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Posts the countdown runnable on the main thread, so the button text can be changed directly
     * inside run.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left before another code can be requested; run resets it to 60 when the countdown
     * ends.
     */
    private int waitTime = 60;
    /**
     * True while the countdown is running; read by onClick to ignore repeated taps.
     */
    private boolean isVerifyGetting;
    /**
     * Ticks once per second while the code button is locked, counting down and showing the seconds
     * left.
     */
    Runnable runnable = new Runnable() {

        @Override

        public void run() {
            // handler自带方法实现定时器
            waitTime--;
            // The value is decremented before the check, so the first tick shows 59; after 59
            // ticks waitTime hits 0 and the else branch restores the button.
            if (waitTime > 0) {
                isVerifyGetting = true;
                verifyCodeGet.setText(waitTime + "");
                // Reposts itself with a one-second delay; the chain stops only when the else
                // branch runs and does not repost.
                handler.postDelayed(this, 1000);
            } else {
                isVerifyGetting = false;
                // Resetting to 60 lets the next request start a fresh 59-second countdown.
                waitTime = 60;
                verifyCodeGet.setClickable(true);
                verifyCodeGet.setTextColor(Color.parseColor("#454545"));
                verifyCodeGet.setText("获取验证码");
            }
        }
    };

    private void getVerifyCode() {
        // The phone number gets the same emptiness and format checks as in register before any
        // request goes out.
        String phoneStr = phone.getText().toString();
        if (TextUtils.isEmpty(phoneStr)) {
            Toast.makeText(LoginActivityCMS.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isMobilePhone(phoneStr)) {
            Toast.makeText(LoginActivityCMS.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        // The countdown starts as soon as the phone passes validation, before the server answers,
        // and it runs its full length even if the request then fails.
        handler.post(runnable);
        url = "http://portal.example/api.php?op=ggt_api&action=phoneverify";
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", phoneStr);
        NetXUtilsCMS.getJsonPost(url, params, new NetStateCMS() {
            @Override
            public void  ok(String json) {
                // A reply without a status key is ignored; a status other than "0" or "ERR" is
                // ignored as well.
                JsonObject obj = new JsonParser().parse(json).getAsJsonObject();
                if(obj.has("status")){
                    // Status "0" shows the server's info text, then focuses and clears the code
                    // field so the user can type the new code.
                    if("0".equals(obj.get("status").getAsString())){
                        Toast.makeText(LoginActivityCMS.this, obj.get("info").getAsString(), Toast.LENGTH_SHORT).show();
                        verifyCode.setFocusable(true);
                        verifyCode.setFocusableInTouchMode(true);
                        verifyCode.requestFocus();
                        verifyCode.setText("");
                    }else if ("ERR".equals(obj.get("status").getAsString())){
                        // An "ERR" reply shows the server message, but the countdown started
                        // earlier keeps running.
                        Toast.makeText(LoginActivityCMS.this, obj.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void  error(String error) {

            }

        });
    }

    //    1）    手机号码： 以13、15、18开头
    //    2）    长度不是11位的字符串不认为是手机号码，例如 13564
    public boolean isMobilePhone(String strPhone) {
        // Accepts 11 digits in all: a 13, 15 or 18 prefix plus a third digit, followed by exactly
        // eight more; "13812345678" matches, "17012345678" does not, and CASE_INSENSITIVE has no
        // effect on these digit-only classes.
        Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$",
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(strPhone);
        // matches() requires the whole string to fit the pattern, so leading or trailing spaces
        // make the number fail.
        return m.matches();
    }

}
