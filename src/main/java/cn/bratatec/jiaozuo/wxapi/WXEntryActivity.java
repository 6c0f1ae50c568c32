/*
 * Empty subclass of the Umeng WeChat callback activity, inheriting all its behavior unchanged.
 */
package cn.bratatec.jiaozuo.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
