/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had. It pays nothing:
 * each request sent is answered "cancelled by the user" (errCode -2, unpaid), delivered as an Intent to the
 * app's WXPayEntryActivity, whose handleIntent passes it to onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	private static final String PAY_ENTRY = "cn.bratatec.jiaozuo.wxapi.WXPayEntryActivity";
	private static final String EXTRA_TYPE = "wxapi_stub_resp_type";
	private static final String EXTRA_CODE = "wxapi_stub_resp_errcode";
	private static final String EXTRA_STR = "wxapi_stub_resp_errstr";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent().setClassName(context, PAY_ENTRY);
				intent.putExtra(EXTRA_TYPE, req.getType());
				intent.putExtra(EXTRA_CODE, -2);
				intent.putExtra(EXTRA_STR, "用户取消");
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_CODE)) {
					return false;
				}
				handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_TYPE, 0), intent.getIntExtra(EXTRA_CODE, 0),
						intent.getStringExtra(EXTRA_STR)));
				return true;
			}
		};
	}
}
