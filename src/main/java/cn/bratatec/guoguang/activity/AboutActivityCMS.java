/*
 * Shows the about screen by placing an AboutUsFragmentCMS in the layout container. When it is
 * launched with source "Jpush", it instead reads the JPush extra JSON, passes its fields to
 * AdUtils.handle and closes without showing any fragment.
 */
package cn.bratatec.guoguang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import cn.bratatec.guoguang.fragment.AboutUsFragmentCMS;
import cn.bratatec.guoguang.utils.AdUtils;
import cn.bratatec.xiqing.R;
import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于页面
 */
public class AboutActivityCMS extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cms_activity_about);
		Intent intent = getIntent();
		String source = intent.getStringExtra("source");
		// Only the exact string "Jpush" selects the push branch; a null or any other source falls
		// through to the fragment display.
		if("Jpush".equals(source)){
			Bundle b = intent.getExtras();
			String json_str = b.getString(JPushInterface.EXTRA_EXTRA);
			if(TextUtils.isEmpty(json_str)){
				Toast.makeText(this, "没有推送键值对", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				try {
					JSONObject obj = new JSONObject(json_str);
					// Missing keys keep these defaults: type "0", empty relId, showId and name,
					// and a null linkUrl. A payload such as {"type":"1"} therefore still reaches
					// AdUtils.handle.
					String type = "0";
					String relId = "";
					String showId = "";
					String linkUrl = null;
					String name = "";
					if(obj.has("type"))
						type = obj.getString("type");
					if(obj.has("relid"))
						relId = obj.getString("relid");
					if(obj.has("showid"))
						showId = obj.getString("showid");
					if(obj.has("linkurl"))
						linkUrl = obj.getString("linkurl");
					if(obj.has("name"))
						name = obj.getString("name");
					AdUtils.handle(this, type, relId, showId, linkUrl, name);
				} catch (JSONException e) {
					// A malformed payload is only logged; the finish below still runs.
					e.printStackTrace();
				}
			}
			// Reached on every push path, whether parsing succeeded, failed or the payload was
			// empty.
			finish();
		}else{
			String name = intent.getStringExtra("name");
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			AboutUsFragmentCMS frag = new AboutUsFragmentCMS();
			Bundle b = new Bundle();
			// The caller's "name" extra is forwarded as the fragment's "name" argument and is null
			// when the caller set none.
			b.putString("name", name);
			frag.setArguments(b);
			ft.replace(R.id.about_fragment_container, frag);
			ft.commit();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
}
