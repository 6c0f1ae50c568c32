/*
 * Shows one CMS article. On view creation it builds a request from the "id" and "catid" arguments,
 * fetches JSON, and fills the title, update time, source, body text, an optional image pager and
 * an optional video player. The parsed MainDetailCMS is read later by the play button, onPause and
 * onDestroy. The DetailCallBackCMS passed to setDcb receives the video and scroll views, the share
 * content and the URL. Touch events forwarded to onTouchEvent drive a gesture detector: a double
 * tap cycles the video layout, and vertical drags near the right or left edge change music volume
 * or window brightness.
 */
package cn.bratatec.guoguang.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.guoguang.adapter.DetailImgAdapterCMS;
import cn.bratatec.guoguang.bean.MainDetailCMS;
import cn.bratatec.guoguang.bean.MainDetailImgCMS;
import cn.bratatec.guoguang.myinterface.DetailCallBackCMS;
import cn.bratatec.guoguang.myinterface.NetStateCMS;
import cn.bratatec.guoguang.utils.LoadingWaitUtilsCMS;
import cn.bratatec.guoguang.utils.NetXUtilsCMS;
import cn.bratatec.xiqing.R;

import com.google.gson.Gson;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;

public class DetailFragmentCMS extends Fragment {

	private View view;

	private String id;

	private String catid;

	/**
	 * loadDataDetail joins these query pieces as url_1 + id + url_2 + catid after the base
	 * address.
	 */
	private String url_1 = "op=ggt_api&action=show&id=";
	private String url_2 = "&catid=";
	private String url;

	private View video_container;
	private View no_video_layout;

	private TextView title;
	private TextView updatetime;
	private TextView source;
	// 多图
	private View detail_layout;
	private ViewPager detail_img_viewpager;
	private TextView detail_img_title;
	private RadioGroup detail_img_rg;
	// 正文
	private TextView body;
	// 请求框
	private ProgressDialog dialog;
	// 解析json
	private MainDetailCMS mainDetail;
	// 多图
	private ArrayList<MainDetailImgCMS> imgList;
	private DetailImgAdapterCMS detail_img_viewpager_adapter;

	/**
	 * Stays at its default 0 in this code, so addRadioButton marks only the first button as
	 * selected.
	 */
	private int columnSelectIndex;

	// 定义一个自动播放的标志
	private boolean isFirst = true;
	// 自动轮播的当前页
	private int index;
	private Handler mHandler = new Handler();
	// 视频
	private VideoView mVideoView;
	private MediaController controller;
	private long position;
	private ImageView video_play_btn;
	/**
	 * Lets the first play tap set the video URI, while later taps only seek and start.
	 */
	private boolean isFirstIn = true;

	private boolean fullscreen;// 是否全屏
	private ScrollView prsv;
	private DetailCallBackCMS dcb;

	/**
	 * Must be called before the response arrives, because both branches of ok() call dcb without a
	 * null check.
	 */
	public void setDcb(DetailCallBackCMS dcb) {
		this.dcb = dcb;
	}

	/**
	 * Reads "id" and "catid" from the arguments; a missing key yields null, which string
	 * concatenation puts into the URL as "null".
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle bundle = getArguments();
		id = bundle.getString("id");
		catid = bundle.getString("catid");
	}

	/**
	 * initView must run before the adapter is attached, since it looks up the pager. imgList is
	 * still null here on first creation, and data reaches the adapter later through setDatas.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.cms_fragment_detail, container, false);
		initView(view);
		mVolumeBrightnessLayout = view
				.findViewById(R.id.operation_volume_brightness);
		mOperationBg = (ImageView) view.findViewById(R.id.operation_bg);
		mOperationPercent = (ImageView) view.findViewById(R.id.operation_percent);
		mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mGestureDetector = new GestureDetector(getActivity(), new MyGestureListener());
		detail_img_viewpager_adapter = new DetailImgAdapterCMS(getActivity(), imgList);
		detail_img_viewpager.setAdapter(detail_img_viewpager_adapter);
		loadDataDetail();
		return view;

	}

	/**
	 * The playback position is read before anything else, but pausing happens only when the
	 * article has a video URL.
	 */
	@Override
	public void onPause() {
		super.onPause();
		position = mVideoView.getCurrentPosition();
		if (mVideoView != null && mainDetail != null && !TextUtils.isEmpty(mainDetail.getVideourl())) {
			mVideoView.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mVideoView != null && mainDetail != null && !TextUtils.isEmpty(mainDetail.getVideourl())) {
			mVideoView.stopPlayback();
		}
	}
	
	private GestureDetector mGestureDetector;

	/**
	 * The host must forward touch events here. When the detector does not report the event as
	 * handled and it is ACTION_UP, the gesture is ended. It always returns true.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (!mGestureDetector.onTouchEvent(event))
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				endGesture();
				break;
			}

		return true;
	}

	/** 手势结束 */
	private void endGesture() {
		// Resetting to -1 makes the next slide read the current volume or brightness as its new
		// base. Removing pending messages first means only the latest 500 ms hide timer fires.
		mVolume = -1;
		mBrightness = -1f;
		mDismissHandler.removeMessages(0);
		mDismissHandler.sendEmptyMessageDelayed(0, 500);
	}

	private AudioManager mAudioManager;

	/** 最大声音 */
	private int mMaxVolume;
	/** 当前声音 */
	private int mVolume = -1;
	/** 当前亮度 */
	private float mBrightness = -1f;

	private View mVolumeBrightnessLayout;
	private ImageView mOperationBg;
	private ImageView mOperationPercent;

	/**
	 * 滑动改变声音大小
	 * 
	 * @param percent
	 */
	private void onVolumeSlide(float percent) {
		// The base volume is captured once per gesture and the percent is applied to it, so the
		// whole drag from the gesture start counts. Example: max 15, base 5 and percent 0.4 give 6
		// + 5 = 11, while percent 0.8 gives 12 + 5 = 17, clamped to 15.
		if (mVolume == -1) {
			mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mVolume < 0)
				mVolume = 0;

			// 显示
			mOperationBg.setImageResource(R.drawable.video_volumn_bg);
			mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
		}

		int index = (int) (percent * mMaxVolume) + mVolume;
		if (index > mMaxVolume)
			index = mMaxVolume;
		else if (index < 0)
			index = 0;

		// 变更声音
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

		// 变更进度条
		ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
		// The bar width scales with volume using integer math: a full width of 200 at volume 11 of
		// 15 gives 2200 / 15 = 146.
		lp.width = view.findViewById(R.id.operation_full).getLayoutParams().width
				* index / mMaxVolume;
		mOperationPercent.setLayoutParams(lp);
	}

	/**
	 * 滑动改变亮度
	 * 
	 * @param percent
	 */
	private void onBrightnessSlide(float percent) {
		// A negative window brightness is treated as unset, so the base becomes 0.5. A stored
		// value between 0 and 0.01 is raised to 0.01.
		if (mBrightness < 0) {
			mBrightness = getActivity().getWindow().getAttributes().screenBrightness;
			if (mBrightness <= 0.00f)
				mBrightness = 0.50f;
			if (mBrightness < 0.01f)
				mBrightness = 0.01f;

			// 显示
			mOperationBg.setImageResource(R.drawable.video_brightness_bg);
			mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
		}
		WindowManager.LayoutParams lpa = getActivity().getWindow().getAttributes();
		// The percent is added to the base captured at gesture start. A base of 0.5 with percent
		// -0.3 gives 0.2, and with 0.7 gives 1.2, clamped to 1.0. The result never falls below
		// 0.01.
		lpa.screenBrightness = mBrightness + percent;
		if (lpa.screenBrightness > 1.0f)
			lpa.screenBrightness = 1.0f;
		else if (lpa.screenBrightness < 0.01f)
			lpa.screenBrightness = 0.01f;
		getActivity().getWindow().setAttributes(lpa);

		ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
		lp.width = (int) (view.findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
		mOperationPercent.setLayoutParams(lp);
	}

	private int mLayout = VideoView.VIDEO_LAYOUT_ZOOM;// 视频布局模式
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		// 双击切换视频布局模式
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Cycles by incrementing from ORIGIN, so it visits each layout constant up to ZOOM and
			// then wraps back to ORIGIN.
			if (mLayout == VideoView.VIDEO_LAYOUT_ZOOM)
				mLayout = VideoView.VIDEO_LAYOUT_ORIGIN;
			else
				mLayout++;
			if (mVideoView != null)
				mVideoView.setVideoLayout(mLayout, 0);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			// e1 is the gesture's down event, and the percent is (startY - currentRawY) /
			// windowHeight, so dragging up is positive. For example, a height of 1000, a start of
			// 600 and a current 400 give 0.2.
			float mOldX = e1.getX();
			float mOldY = e1.getY();

			int y = (int) e2.getRawY();
			Display disp = getActivity().getWindowManager().getDefaultDisplay();
			int windowWidth = disp.getWidth();
			int windowHeight = disp.getHeight();

			// Only drags that start in the right fifth (volume) or the left fifth (brightness)
			// act. Outside fullscreen, the drag must also start above the video container's
			// bottom.
			if (mOldX > windowWidth * 4.0 / 5.0)// 右边滑动
			{
				if (fullscreen == false && Math.abs(mOldY) < video_container.getBottom())
					onVolumeSlide((mOldY - y) / windowHeight);
				else if (fullscreen == true) {
					onVolumeSlide((mOldY - y) / windowHeight);
				}
			} else if (mOldX < windowWidth / 5.0)// 左边滑动
			{
				if (fullscreen == false && Math.abs(mOldY) < video_container.getBottom())
					onBrightnessSlide((mOldY - y) / windowHeight);
				else if (fullscreen == true) {
					onBrightnessSlide((mOldY - y) / windowHeight);
				}
			}

			return super.onScroll(e1, e2, distanceX, distanceY);
		}

	}
	/**
	 * Hides the volume and brightness overlay when the delayed message from endGesture arrives.
	 */
	private Handler mDismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			mVolumeBrightnessLayout.setVisibility(View.GONE);
		}
	};
	
	private void initView(View v) {
		prsv = (ScrollView) v.findViewById(R.id.prsv_detail);
		// 视频的初始化
		video_container = v
				.findViewById(R.id.fragment_detail_videoview_container);
		mVideoView = (VideoView) v.findViewById(R.id.fragment_detail_videoview);
		mVideoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// After playback ends, the video rests at one second, paused, with the
						// play button shown again.
						mVideoView.seekTo(1000);
						mVideoView.pause();
						video_play_btn.setVisibility(View.VISIBLE);
					}
				});
		video_play_btn = (ImageView) v
				.findViewById(R.id.fragment_detail_videoview_play_start_btn);
		// The controller is anchored to the video container and starts hidden.
		MediaController controller = new MediaController(getActivity(), true, video_container);
		controller.setAnchorView(video_container);
		mVideoView.setMediaController(controller);
		controller.setVisibility(View.GONE);
		video_play_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The video container is made visible only when mainDetail has a non-empty video
				// URL, so this button is reachable only after that point.
				if (isFirstIn) {
					isFirstIn = false;
					mVideoView.setVideoURI(Uri.parse(mainDetail.getVideourl()));
				}
				mVideoView.seekTo(1000);
				mVideoView.start();
				video_play_btn.setVisibility(View.GONE);
			}
		});
		// 文字内容初始化
		no_video_layout = v.findViewById(R.id.fragment_detail_no_video_layout);
		title = (TextView) v.findViewById(R.id.fragment_detail_title);
		updatetime = (TextView) v.findViewById(R.id.fragment_detail_updatetime);
		source = (TextView) v.findViewById(R.id.fragment_detail_source);
		// 多图初始化
		detail_layout = v.findViewById(R.id.detail_img_layout);
		detail_img_viewpager = (ViewPager) v
				.findViewById(R.id.detail_img_viewpager);
		detail_img_title = (TextView) v
				.findViewById(R.id.detail_img_viewpager_title);
		detail_img_rg = (RadioGroup) v.findViewById(R.id.detail_img_viewpager_rg);
		// 正文的初始化
		body = (TextView) v.findViewById(R.id.fragment_detail_body);

		// Keeps the radio indicator and caption in step with the page. This relies on
		// addRadioButton having created one button per image.
		detail_img_viewpager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						((RadioButton) detail_img_rg.getChildAt(position)).setChecked(true);
						detail_img_title.setText(imgList.get(position).getRef());
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
	}

	/**
	 * 请求网络数据
	 */
	private void loadDataDetail() {
		url = "http://cms.example/api.php?" + url_1 + id + url_2 + catid;
		// The wait dialog stays up until ok or error dismisses it and clears the field.
		dialog = LoadingWaitUtilsCMS.wait2(getActivity());
		dialog.show();
		NetXUtilsCMS.getJsonPost(url, null, new NetStateCMS() {
			@Override
			public void ok(String json) {
				// 页面已关闭,不再显示
				if (getActivity() == null) {
					return;
				}
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				Gson gson = new Gson();
				mainDetail = gson.fromJson(json, MainDetailCMS.class);
				// The callback gets the video and scroll views only when there is a video, and
				// gets nulls otherwise, even when parsing returned null.
				if (mainDetail != null
						&& !TextUtils.isEmpty(mainDetail.getVideourl())) {// 有视频
					video_container.setVisibility(View.VISIBLE);
					dcb.returnVideoView(mVideoView, prsv);
				} else {
					video_container.setVisibility(View.GONE);
					dcb.returnVideoView(null, null);
				}
				if (mainDetail == null) {
					return;
				}
				title.setText(mainDetail.getTitle());
				updatetime.setText(mainDetail.getUpdatetime());
				source.setText("来源 : " + mainDetail.getCopyfrom());
				imgList = mainDetail.getImg();
				// The pager, radio buttons and auto-scroll start only for a non-empty image list.
				if (imgList != null && imgList.size() > 0) {
					detail_layout.setVisibility(View.VISIBLE);
					detail_img_viewpager_adapter.setDatas(imgList);
					detail_img_viewpager_adapter.notifyDataSetChanged();
					addRadioButton();
					if (isFirst) {
						isFirst = false;
						// 说明第一次加载数据,需要开启线程
						index = -1;
						new Thread(new Runnable() {
							@Override
							public void run() {
								while (getActivity() != null) {
									index++;
									index = index % imgList.size();
									SystemClock.sleep(4000);
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											// When it wraps from the last image to the first, the
											// pager jumps without the slide animation.
											if (index == 0) {
												// 从最后一张回到第一张时不使用滑动动画
												detail_img_viewpager
														.setCurrentItem(index,
																false);
											} else {
												detail_img_viewpager
														.setCurrentItem(index);
											}
										}
									});
								}
							}
						}).start();
					}
				}
				// The callbacks receive the share content and URL only after a successful parse.
				body.setTextIsSelectable(true);
				body.setText(mainDetail.getBody());
				dcb.returnShareContent(mainDetail);
				dcb.returnUrl(url);
			}

			@Override
			public void error(String error) {
				if (getActivity() == null) {
					return;
				}
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				// On failure, only the dialog is closed and a toast is shown; the views keep their
				// earlier content.
				Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 动态增加Radiobutton
	 */
	private void addRadioButton() {
		// Clearing first keeps the button count equal to the list size on reload. Each button's
		// drawable is replaced by an empty bitmap so only the background selector shows. The list
		// must be non-empty for the final getChildAt(0) and get(0).
		detail_img_rg.removeAllViews();
		for (int i = 0; i < imgList.size(); i++) {
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT,
					RadioGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			params.rightMargin = 10;
			RadioButton rb = new RadioButton(getActivity());
			rb.setTextAppearance(getActivity(), R.style.main_slideviewpager_rg_rb);
			rb.setBackgroundResource(R.drawable.cms_selector_viewpager_rg);
			rb.setGravity(Gravity.CENTER);
			rb.setButtonDrawable(new BitmapDrawable((Resources) null));
			if (columnSelectIndex == i) {
				rb.setSelected(true);
			}
			detail_img_rg.addView(rb, i, params);

		}
		((RadioButton) detail_img_rg.getChildAt(0)).setChecked(true);
		detail_img_title.setText(imgList.get(0).getRef());
	}
}
