/*
 * Hosts an article fragment and, on demand, a comment fragment in one container, and switches
 * between them with hide and show so each keeps its state. The article fragment reports back
 * through DetailCallBackCMS: the URL, the title to share, and its video view, which is paused when
 * the comments open. The comment button toggles between the two views, and its label names the
 * view it will switch to. Back returns from the comments to the article before leaving, and
 * sharing works only once a title has arrived.
 */
package cn.bratatec.guoguang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.bratatec.guoguang.bean.MainDetailCMS;
import cn.bratatec.guoguang.bean.VideoBeanCMS;
import cn.bratatec.guoguang.fragment.CommentFragmentCMS;
import cn.bratatec.guoguang.fragment.DetailFragmentCMS;
import cn.bratatec.guoguang.myinterface.DetailCallBackCMS;
import cn.bratatec.xiqing.R;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

/**
 * An article (DetailFragmentCMS) and, behind the comment button, its comments
 * (CommentFragmentCMS). Extras: id, catid, and the bar title catname (optional, as is model).
 */
public class DetailActivityCMS extends FragmentActivity implements DetailCallBackCMS, View.OnClickListener {

	private TextView comment;
	private DetailFragmentCMS detailFragment;
	private CommentFragmentCMS commentFragment;
	/**
	 * Passed unchanged to both fragments; the comment fragment receives id under the key "docid".
	 */
	private String id, catid;
	/**
	 * Filled by the article fragment's callbacks; shareTitle stays null until then, and the share
	 * button does nothing while it is null.
	 */
	private String shareTitle, shareUrl;
	/**
	 * Set by returnVideoView; it stays null when the article never reports a player.
	 */
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Vitamio.isInitialized(this);
		setContentView(R.layout.cms_activity_host);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		catid = intent.getStringExtra("catid");
		String catname = intent.getStringExtra("catname");
		((TextView) findViewById(R.id.host_title)).setText(TextUtils.isEmpty(catname) ? getString(R.string.portal_body) : catname);
		findViewById(R.id.host_back).setOnClickListener(this);
		comment = (TextView) findViewById(R.id.host_comment);
		comment.setVisibility(View.VISIBLE);
		comment.setOnClickListener(this);
		View share = findViewById(R.id.host_share);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(this);

		detailFragment = new DetailFragmentCMS();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("catid", catid);
		detailFragment.setArguments(bundle);
		detailFragment.setDcb(this);
		// Only the article fragment is added here; the comment fragment is created on the first
		// tap of the comment button.
		getSupportFragmentManager().beginTransaction().add(R.id.host_fragment_container, detailFragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.host_back:
			finish();
			break;
		case R.id.host_comment:
			// isVisible is true only after the comment fragment has been added and shown, so the
			// first tap always opens the comments.
			if (commentFragment != null && commentFragment.isVisible()) {
				showDetail();
			} else {
				showComments();
			}
			break;
		case R.id.host_share:
			// The subject is the title alone, and the text is the title, a space and the URL; for
			// example, title T and URL U give "T U".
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

	private void showComments() {
		// Pauses playback so the video does not keep running behind the hidden article.
		if (videoView != null) {
			videoView.pause();
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Hiding instead of removing keeps the article fragment, and its state, alive for
		// showDetail.
		ft.hide(detailFragment);
		// The fragment is created once and from then on only shown again, so its arguments are set
		// a single time per activity.
		if (commentFragment == null) {
			commentFragment = new CommentFragmentCMS();
			Bundle bundle = new Bundle();
			bundle.putString("docid", id);
			bundle.putString("catid", catid);
			commentFragment.setArguments(bundle);
			// the comments report their own request's url, which is not the article's to share
			commentFragment.setDcb(new DetailCallBackCMS() {
				public void returnUrl(String url) {
				}

				public void returnShareVideo(VideoBeanCMS videoBeanCMS) {
				}

				public void returnShareContent(MainDetailCMS mainDetailCMS) {
				}

				public void returnVideoView(VideoView videoView, View controllerView) {
				}
			});
			ft.add(R.id.host_fragment_container, commentFragment);
		} else {
			ft.show(commentFragment);
		}
		ft.commit();
		// While the comments show, the button offers the way back to the article body.
		comment.setText(R.string.portal_body);
	}

	private void showDetail() {
		// This is reached only when commentFragment is visible, so it is non-null here.
		getSupportFragmentManager().beginTransaction().hide(commentFragment).show(detailFragment).commit();
		comment.setText(R.string.portal_comment);
	}

	@Override
	public void onBackPressed() {
		// Uses the same rule as the comment button, so back first leaves the comments and only a
		// second press closes the screen.
		if (commentFragment != null && commentFragment.isVisible()) {
			showDetail();
		} else {
			super.onBackPressed();
		}
	}

	/** The article's volume and brightness gestures need the touches. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches are forwarded to the article only while it shows; super still dispatches every
		// event as usual.
		if (detailFragment.isVisible()) {
			detailFragment.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void returnUrl(String url) {
		shareUrl = url;
	}

	@Override
	public void returnShareVideo(VideoBeanCMS videoBeanCMS) {
		// Video and article titles share one field, so whichever callback comes last decides the
		// shared title.
		shareTitle = videoBeanCMS.getTitle();
	}

	@Override
	public void returnShareContent(MainDetailCMS mainDetailCMS) {
		shareTitle = mainDetailCMS.getTitle();
	}

	@Override
	public void returnVideoView(VideoView videoView, View controllerView) {
		this.videoView = videoView;
	}
}
