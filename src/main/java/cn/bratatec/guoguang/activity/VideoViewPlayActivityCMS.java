/*
 * Hosts one video fragment in the common host layout and shares that video's title and URL. The
 * fragment is given id and catid, with this activity as its callback. returnShareVideo or
 * returnShareContent sets the title and returnUrl sets the link. The share button does nothing
 * until a title has arrived.
 */
package cn.bratatec.guoguang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.bratatec.guoguang.bean.MainDetailCMS;
import cn.bratatec.guoguang.bean.VideoBeanCMS;
import cn.bratatec.guoguang.fragment.VideoViewPlayFragmentCMS;
import cn.bratatec.guoguang.myinterface.DetailCallBackCMS;
import cn.bratatec.xiqing.R;

import io.vov.vitamio.widget.VideoView;

/**
 * Plays one video (VideoViewPlayFragmentCMS). Extras: id, catid, and the bar title name.
 */
public class VideoViewPlayActivityCMS extends FragmentActivity implements DetailCallBackCMS, View.OnClickListener {

	/**
	 * Both stay null until the fragment's callbacks fire.
	 */
	private String shareTitle, shareUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cms_activity_host);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.host_title)).setText(intent.getStringExtra("name"));
		findViewById(R.id.host_back).setOnClickListener(this);
		View share = findViewById(R.id.host_share);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(this);

		VideoViewPlayFragmentCMS fragment = new VideoViewPlayFragmentCMS();
		Bundle bundle = new Bundle();
		bundle.putString("id", intent.getStringExtra("id"));
		bundle.putString("catid", intent.getStringExtra("catid"));
		fragment.setArguments(bundle);
		fragment.setDcb(this);
		// This host shows no comment button, so only back and share have handlers.
		getSupportFragmentManager().beginTransaction().add(R.id.host_fragment_container, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.host_back:
			finish();
			break;
		case R.id.host_share:
			// The subject is the title alone, and the text joins the title and the URL with a
			// space; for example, title T and URL U give "T U".
			if (shareTitle != null) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
				send.putExtra(Intent.EXTRA_TEXT, shareTitle + " " + shareUrl);
				startActivity(Intent.createChooser(send, getString(R.string.portal_share)));
			}
			break;
		}
	}

	@Override
	public void returnUrl(String url) {
		shareUrl = url;
	}

	@Override
	public void returnShareVideo(VideoBeanCMS videoBeanCMS) {
		shareTitle = videoBeanCMS.getTitle();
	}

	@Override
	public void returnShareContent(MainDetailCMS mainDetailCMS) {
		shareTitle = mainDetailCMS.getTitle();
	}

	/**
	 * Ignored, since this host keeps no reference to the player.
	 */
	@Override
	public void returnVideoView(VideoView videoView, View controllerView) {
	}
}
