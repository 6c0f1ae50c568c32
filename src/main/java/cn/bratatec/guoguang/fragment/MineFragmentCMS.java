/*
 * Shows a signed-in user's profile page: name, round avatar, and entries that open other screens
 * or act on items fetched from an "aboutus" endpoint. onCreateView inflates and wires the views;
 * each onResume re-reads the static AppCMS login fields and refetches the item list into
 * aboutDatas, which the about, function and update entries read at fixed indexes 0, 1 and 2. Most
 * entries send a signed-out user to LoginActivityCMS. Activities are started on the host activity,
 * so their results arrive there and reach this class only when forwarded to onResult. Avatar
 * changes are downsampled, compressed to Base64 JPEG and posted, and the update entry downloads an
 * APK on a worker thread, reports progress to a main-thread Handler and opens the installer only
 * after a package-name and certificate match.
 */
package cn.bratatec.guoguang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.guoguang.activity.LoginActivityCMS;
import cn.bratatec.guoguang.activity.ModifyPwdActivityCMS;
import cn.bratatec.guoguang.activity.UserSettingActivityCMS;
import cn.bratatec.guoguang.app.AppCMS;
import cn.bratatec.guoguang.bean.AboutUsItemCMS;
import cn.bratatec.guoguang.myinterface.NetStateCMS;
import cn.bratatec.guoguang.utils.AdUtils;
import cn.bratatec.guoguang.utils.ImageUtilsCMS;
import cn.bratatec.guoguang.utils.LoadingWaitUtilsCMS;
import cn.bratatec.guoguang.utils.NetXUtilsCMS;
import cn.bratatec.guoguang.utils.RoundImgUtilCMS;
import cn.bratatec.guoguang.utils.SharedPreferencesUtilsCMS;
import cn.bratatec.guoguang.utils.XUtilsImageLoaderCMS;
import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.socialize.utils.Log;
import com.caldafen.otomarket.activity.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every tappable entry uses this instance as its listener, so all taps go through the single
 * onClick switch on view id.
 */
public class MineFragmentCMS extends Fragment implements View.OnClickListener {
	private View view;
	/**
	 * Stays null until the first successful fetch; click handlers check its size before reading an
	 * index, so a short or missing list shows a toast instead.
	 */
	private List<AboutUsItemCMS> aboutDatas;
	private TextView userName;
	private ImageView userface;
	private TextView myShouchang;
	private TextView myComment;
	private TextView mySetting;
	private LinearLayout aboutUs;
	private LinearLayout function;
	private LinearLayout updateVer;
	private LinearLayout feedback;
	private View user_info_footer;
	private TextView mainFooterFind;
	private TextView mainFooterVideo;
	private TextView mainFooterHome;
	private View back;
	private View modify_pwd;
	private String url;
	private String name;
	/**
	 * Loading dialog for the list fetch; it is set to null after dismissal so the ok and error
	 * callbacks never dismiss it twice.
	 */
	private ProgressDialog dialog;
	/**
	 * Latest avatar image, shared by getimage, onResult and uploadHeadPic; on a successful upload
	 * it becomes AppCMS.usericon_bitmap.
	 */
	private Bitmap bitmap;
	private boolean isHeadImgChanged = false;

	/**
	 * Filled by compressImage and read by uploadHeadPic, so it must be set before each upload.
	 */
	private String head_img_base64;

	private String url_1 = "op=ggt_api&action=aboutus";
	private View update_view;
	private ProgressBar update_progressBar;
	private TextView update_percent;
	private AlertDialog update_dialog;
	/**
	 * Percentage from 0 to 100, written by the download thread and read by the handler when a
	 * progress message arrives.
	 */
	private int update_progress;
	private File update_file;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Not attached to the container here, because the fragment manager adds the returned view
		// itself.
		view = inflater.inflate(R.layout.cms_activity_user_info, container,
				false);
		// initView has to run first, since initClick uses the fields it assigns.
		initView();
		initClick();
		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
		// initPre runs before loadData, which shows the name it sets; running both on every resume
		// refreshes the page after returning from login or settings.
		initPre();
		loadData();

	}

	private void initClick() {
		mySetting.setOnClickListener(this);
		myShouchang.setOnClickListener(this);
		myComment.setOnClickListener(this);
		modify_pwd.setOnClickListener(this);
		userface.setOnClickListener(this);
		aboutUs.setOnClickListener(this);
		function.setOnClickListener(this);
		updateVer.setOnClickListener(this);
		feedback.setOnClickListener(this);
		back.setVisibility(View.GONE);
		user_info_footer.setVisibility(View.GONE);

	}

	private void initView() {
		userName = (TextView) view.findViewById(R.id.user_info_username);
		userface = (ImageView) view.findViewById(R.id.user_info_userface);
		myShouchang = (TextView) view.findViewById(R.id.tv_collection);
		myComment = (TextView) view.findViewById(R.id.tv_comment);
		mySetting = (TextView) view.findViewById(R.id.tv_set);
		aboutUs = (LinearLayout) view.findViewById(R.id.user_info_about_us);
		function = (LinearLayout) view.findViewById(R.id.user_info_founction);
		updateVer = (LinearLayout) view
				.findViewById(R.id.user_info_updateversion);
		feedback = (LinearLayout) view.findViewById(R.id.user_info_feedback);
		user_info_footer = view.findViewById(R.id.user_info_footer);
		mainFooterFind = (TextView) view.findViewById(R.id.tv_find);
		mainFooterVideo = (TextView) view.findViewById(R.id.tv_video);
		mainFooterHome = (TextView) view.findViewById(R.id.tv_home);
		back = view.findViewById(R.id.back);
		modify_pwd = view.findViewById(R.id.textView_updatepsw);
	}

	private void initPre() {
		name = AppCMS.account;

	}

	private void loadData() {
		
		userName.setText(name);
		// Three cases: signed in with no cached image loads the avatar by user id over the default
		// placeholder, a cached bitmap is shown rounded, and anything else shows the default head.
		if (AppCMS.account != null && AppCMS.password != null
				&& AppCMS.usericon_bitmap == null) {
			String head_img_url = "http://cms.example/api.php?op=ggt_api&action=usericon&type=0&userid="
					+ AppCMS.userid;
			userface.setImageResource(R.drawable.cms_default_round_head);
			XUtilsImageLoaderCMS loader = new XUtilsImageLoaderCMS();
			loader.loadImageRound(userface, head_img_url);
		} else if (AppCMS.usericon_bitmap != null) {
			userface.setImageBitmap(RoundImgUtilCMS
					.toRoundBitmap(AppCMS.usericon_bitmap));
		}else{
			userface.setImageResource(R.drawable.cms_default_round_head);
		}

		url = "http://cms.example/api.php?" + url_1;

		// Passes the current dialog in and keeps whatever instance comes back, which is shown
		// until a callback dismisses it.
		dialog = LoadingWaitUtilsCMS.wait(getActivity(), dialog);
		dialog.show();

		NetXUtilsCMS.getJsonPost(url, null, new NetStateCMS() {

			

			@Override
			public void ok(String json) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				Log.i("", "mine json===" + json);
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic type, so Gson builds a list
				// of AboutUsItemCMS from a JSON array instead of raw maps.
				Type type = new TypeToken<List<AboutUsItemCMS>>() {
				}.getType();
				aboutDatas = gson.fromJson(json, type);

			}

			@Override
			public void error(String error) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(view.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Signed in: a bottom dialog offers camera (request 2) or gallery (request 1), both
		// handled in onResult; signed out: login with request 10.
		case R.id.user_info_userface:
			/* 修改头像 */
			if (AppCMS.account != null && AppCMS.password != null) {
				final AlertDialog dialog = new AlertDialog.Builder(
						getActivity()).create();
				View headpicLayout = LayoutInflater.from(getActivity())
						.inflate(R.layout.cms_userinfo_headpic_layout, null);
				View camera = headpicLayout
						.findViewById(R.id.userinfo_headpic_camera);
				View photo = headpicLayout
						.findViewById(R.id.userinfo_headpic_photo);
				View cancel = headpicLayout
						.findViewById(R.id.userinfo_headpic_cancel);
				camera.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// With no EXTRA_OUTPUT the camera app returns only a small thumbnail in
						// the "data" extra, which onResult reads.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							Intent cameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);

							getActivity().startActivityForResult(cameraIntent,
									2);
						}else{
							Toast.makeText(getActivity(),"请插入SD卡",Toast.LENGTH_LONG).show();
						}
						dialog.dismiss();
					}
				});
				photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						getActivity().startActivityForResult(intent, 1);
						dialog.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				// The content view is set after show(), so it replaces the layout AlertDialog
				// installs when it is shown.
				dialog.getWindow().setContentView(headpicLayout);
				dialog.getWindow().setGravity(Gravity.BOTTOM);
			} else {
				Intent intent = new Intent(getActivity(),
						LoginActivityCMS.class);
				getActivity().startActivityForResult(intent, 10);
			}

			break;

		case R.id.textView_updatepsw:
			if (AppCMS.account != null && AppCMS.password != null) {
				Intent i = new Intent(getActivity(),
						ModifyPwdActivityCMS.class);
				// Started on the fragment without a request code, so no result from this screen
				// reaches onResult.
				startActivity(i);
			} else {
				Intent intent = new Intent(getActivity(),
						LoginActivityCMS.class);
				startActivity(intent);
			}

			break;

		case R.id.tv_collection:
			if (AppCMS.account != null && AppCMS.password != null) {

			} else {
				Intent intent = new Intent(getActivity(),
						LoginActivityCMS.class);
				getActivity().startActivityForResult(intent, 10);
			}
			break;

		case R.id.tv_comment:
			if (AppCMS.account != null && AppCMS.password != null) {

			} else {
				Intent intent = new Intent(getActivity(),
						LoginActivityCMS.class);
				getActivity().startActivityForResult(intent, 10);
			}
			break;
		case R.id.tv_set:

			if (AppCMS.account != null && AppCMS.password != null) {
				Intent intent = new Intent(getActivity(),
						UserSettingActivityCMS.class);
				// Request code 9 matches onResult, where result code 9 clears the shown avatar and
				// name.
				getActivity().startActivityForResult(intent, 9);
			} else {
				Intent intent = new Intent(getActivity(),
						LoginActivityCMS.class);
				getActivity().startActivityForResult(intent, 10);
			}

			break;
		case R.id.user_info_about_us:
			if (AppCMS.account != null && AppCMS.password != null) {
				// Index 0 of the fetched list drives this entry; AdUtils.handle receives the
				// item's link, value, url and name.
				if (aboutDatas!=null&&aboutDatas.size() >= 1 && aboutDatas.get(0) != null) {
					AboutUsItemCMS item = aboutDatas.get(0);
					AdUtils.handle(getActivity(), item.getLink(),
							item.getValue(), null, item.getUrl(),
							item.getName());
				} else {

					App.toastMessage(getActivity(), "暂无数据...");
				}
			} else {
				Intent intent = new Intent(getActivity(),
						LoginActivityCMS.class);
				getActivity().startActivityForResult(intent, 10);
			}
			break;
		case R.id.user_info_founction:
			if (AppCMS.account != null && AppCMS.password != null) {
				// Same handling as the about entry, but with the item at index 1.
				if (aboutDatas!=null&&aboutDatas.size() >= 2 && aboutDatas.get(1) != null) {
					AboutUsItemCMS item = aboutDatas.get(1);
					AdUtils.handle(getActivity(), item.getLink(),
							item.getValue(), null, item.getUrl(),
							item.getName());
				} else {

					App.toastMessage(getActivity(), "暂无数据...");
				}
				
			} else {
				Intent intent = new Intent(getActivity(),
						LoginActivityCMS.class);
				getActivity().startActivityForResult(intent, 10);
			}
			break;
		case R.id.user_info_updateversion:
			if (AppCMS.account != null && AppCMS.password != null) {
				if (aboutDatas!=null&&aboutDatas.size() >= 3 && aboutDatas.get(2) != null) {
					AboutUsItemCMS item = aboutDatas.get(2);
					// Only an item whose englist is "version" is considered; otherwise the tap
					// does nothing.
					if("version".equals(item.getEnglist())){
						// The value is read as a number and compared with 1.2: "1.3" gives 1.3 >
						// 1.2 and a prompt, while "1.2" shows the up-to-date toast.
						double versionNO =Double.parseDouble(item.getValue());
						if (versionNO> 1.2) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							// Not cancelable, so the user must pick a button to leave the prompt.
							builder.setCancelable(false);
							builder.setMessage("是否升级到最新版本");
							
							builder.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											update_down();
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							builder.show();
						}else{
							Toast.makeText(getActivity(), "已是最新版本", Toast.LENGTH_SHORT).show();
						}
					}
				} else {

					App.toastMessage(getActivity(), "暂无数据...");
				}
				
				
			} else {
				Intent intent = new Intent(getActivity(),
						LoginActivityCMS.class);
				getActivity().startActivityForResult(intent, 10);
			}
			break;
		case R.id.user_info_feedback:
			if (AppCMS.account != null && AppCMS.password != null) {
				
				// When signed in, feedback only shows the no-data toast.
				App.toastMessage(getActivity(), "暂无数据...");
			} else {
				Intent intent = new Intent(getActivity(),
						LoginActivityCMS.class);
				getActivity().startActivityForResult(intent, 10);
			}
			break;
		}
	}

	private void update_down() {
		update_view = LayoutInflater.from(getActivity()).inflate(
				R.layout.cms_update_alertdialog, null);

		update_progressBar = (ProgressBar) update_view
				.findViewById(R.id.progress);
		update_percent = (TextView) update_view.findViewById(R.id.percent);

		update_dialog = new AlertDialog.Builder(getActivity()).create();
		// Shown before its window content is replaced, the same order used for the avatar dialog.
		update_dialog.show();
		Window w = update_dialog.getWindow();
		w.setContentView(update_view);
		// the back key must not close the dialog while downloading
		update_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		// The target is the app's own folder plus the package name plus ".apk", where no other app
		// can replace it after the signature check. Any earlier copy is deleted first.
		update_file = new File(getActivity().getFilesDir() + "/"
				+ getActivity().getPackageName() + ".apk");
		// An earlier file is deleted; otherwise the parent folder is created so the output stream
		// can open.
		if (update_file.exists()) {
			update_file.delete();
		} else {
			update_file.getParentFile().mkdirs();
		}
			// The network copy runs off the main thread; views are updated only through the
			// handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					URL url = null;
					HttpURLConnection conn = null;
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						url = new URL("http://cms.example/app.apk");
						conn = (HttpURLConnection) url.openConnection();
						// Connecting may take up to 5 seconds, and each read may wait up to 100
						// seconds.
						conn.setConnectTimeout(5000);
						conn.setReadTimeout(100000);
						conn.setDoInput(true);
						conn.connect();
						// Total size from the Content-Length header, used as the denominator for
						// the percentage.
						int sum = conn.getContentLength();
						int readedSum = 0;
						is = conn.getInputStream();
						fos = new FileOutputStream(update_file);
						byte b[] = new byte[2048];
						int len = 0;
						while ((len = is.read(b)) != -1) {
							readedSum += len;
							// Example: 1024 of 4096 bytes read gives 0.25 × 100 = 25.
							update_progress = (int) (((float) readedSum / sum) * 100);
							fos.write(b, 0, len);
							// One progress message per chunk of up to 2048 bytes; the handler
							// reads update_progress when it runs, so it may show a later value
							// than when the message was sent.
							Message msg = Message.obtain();
							msg.arg1 = 0;
							handler.sendMessage(msg);
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							if (conn != null) {
								conn.disconnect();
							}
							// The finish message is sent whether or not the file stream was opened,
							// even after an IOException mid-copy, so the dialog closes. The signature
							// check in the handler therefore runs on whatever was written.
							if (fos != null) {
								fos.close();
							}
							Message msg = Message.obtain();
							msg.arg1 = 1;
							handler.sendMessage(msg);
							if (is != null) {
								is.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}).start();
	}

	/**
	 * Clears both the static login fields that loadData and onClick test and their stored copies,
	 * by writing null under each preference key.
	 */
	private void userExit() {
		AppCMS app =(AppCMS) getActivity().getApplication();
		app.setUser_cms(null);
		AppCMS.account = null;
		AppCMS.password = null;
		AppCMS.userid = null;
		AppCMS.usericon_bitmap=null;
		App.user=null;
		App.sess_id=null;
		SharedPreferencesUtilsCMS.putString(getActivity(), "account", null);
		SharedPreferencesUtilsCMS.putString(getActivity(), "password", null);
		SharedPreferencesUtilsCMS.putString(getActivity(), "user_pwd", null);
		SharedPreferencesUtilsCMS.putString(getActivity(), "userid", null);
		SharedPreferencesUtilsCMS.putString(getActivity(), "sess_id", null);
		SharedPreferencesUtilsCMS.putString(getActivity(), "user_name", null);
		SharedPreferencesUtilsCMS.putString(getActivity(),
				"Qamg_2132_activationauth", null);
		SharedPreferencesUtilsCMS.putString(getActivity(), "Qamg_2132_auth",
				null);
		SharedPreferencesUtilsCMS.putString(getActivity(),
				"Qamg_2132_checkfollow", null);
		SharedPreferencesUtilsCMS.putString(getActivity(), "Qamg_2132_lastact",
				null);
		SharedPreferencesUtilsCMS.putString(getActivity(),
				"Qamg_2132_lastcheckfeed", null);
		SharedPreferencesUtilsCMS.putString(getActivity(),
				"Qamg_2132_lastvisit", null);
		SharedPreferencesUtilsCMS.putString(getActivity(), "Qamg_2132_lip",
				null);
		SharedPreferencesUtilsCMS.putString(getActivity(),
				"Qamg_2132_loginuser", null);
		SharedPreferencesUtilsCMS.putString(getActivity(), "Qamg_2132_pmnum",
				null);
		SharedPreferencesUtilsCMS.putString(getActivity(),
				"Qamg_2132_saltkey", null);
		SharedPreferencesUtilsCMS.putString(getActivity(),
				"Qamg_2132_security_cookiereport", null);
		SharedPreferencesUtilsCMS.putString(getActivity(), "Qamg_2132_sid",
				null);
		SharedPreferencesUtilsCMS.putString(getActivity(),
				"Qamg_2132_ulastactivity", null);
	}
	// arg1 0: download progress, arg1 1: download finished
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.arg1) {
			case 0:
				// Example: update_progress 25 shows "25/100".
				update_progressBar.setProgress(update_progress);
				update_percent.setText(update_progress + "/100");
				break;
			case 1:
				// The installer opens only when the file passes the check; a failing file is
				// deleted and a toast explains it.
				if (isSignedLikeThisApp(update_file)) {
					openFile(update_file);
				} else {
					update_file.delete();
					Toast.makeText(getActivity(), "更新文件校验失败", Toast.LENGTH_LONG).show();
				}
				// The download dialog closes in both cases.
				update_dialog.dismiss();
				break;
			}
		};
	};

	public void onResult(int requestCode, int resultCode, Intent data) {
		// Gallery result: only data is checked, since a cancelled pick delivers null data.
		if (requestCode == 1 && data != null) {
			isHeadImgChanged = true;
			Uri selectedImage = data.getData();
			ContentResolver cr = getActivity().getContentResolver();
			// Asks the provider for the DATA column to get a file path that BitmapFactory can
			// decode.
			Cursor cursor = cr.query(selectedImage, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			String photoPath = null;
			if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
				photoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			cursor.close();
			// no row or no file path: nothing to show or upload
			if (photoPath == null) {
				Toast.makeText(getActivity(), "修改头像失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// The picked image is shown right away, while getimage builds a smaller copy that sets
			// head_img_base64 for the upload that follows.
			userface.setImageBitmap(RoundImgUtilCMS.toRoundBitmap(ImageUtilsCMS.getBitmap(photoPath)));
			getimage(photoPath);
			uploadHeadPic();
		}else if (requestCode==2&&resultCode==Activity.RESULT_OK) {
			isHeadImgChanged = true;
			Bundle bundle = data.getExtras();
			Log.i("", "bundle=="+bundle);
			bitmap = (Bitmap) bundle.get("data");
			// This must run before uploadHeadPic, which sends head_img_base64 as set by
			// compressImage.
			compressImage(bitmap);
			userface.setImageBitmap(RoundImgUtilCMS.toRoundBitmap(bitmap)); 
			uploadHeadPic();
		}
		else if (requestCode == 9 && resultCode == 9) {
			userface.setImageResource(R.drawable.cms_default_round_head);
			TextView userName = (TextView) view.findViewById(R.id.user_info_username);
			userName.setText("");
		} else if (requestCode == 10 && resultCode == 10) {
			if (AppCMS.account != null && AppCMS.password != null
					&& AppCMS.usericon_bitmap == null) {
				String head_img_url = "http://cms.example/api.php?op=ggt_api&action=usericon&type=0&userid="
						+ AppCMS.userid;
				userface.setImageResource(R.drawable.cms_default_round_head);
				XUtilsImageLoaderCMS loader = new XUtilsImageLoaderCMS();
				loader.loadImageRound(userface, head_img_url);
			} else if (AppCMS.usericon_bitmap != null) {
				userface.setImageBitmap(RoundImgUtilCMS
						.toRoundBitmap(AppCMS.usericon_bitmap));
			}
			TextView userName = (TextView) view.findViewById(R.id.user_info_username);
			userName.setText(AppCMS.account);
			
		}
	}

	// decodes the image downsampled to about 160x320, then compresses it
	private void getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// A bounds-only decode returns no pixels but fills outWidth and outHeight for the scale
		// choice.
		newOpts.inJustDecodeBounds = true;

		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 320f;
		
		float ww = 160f;

		int be = 1;
		// Examples: 1200×800 gives 1200/160 = 7.5, truncated to 7; 600×1280 gives 1280/320 = 4; a
		// square image matches neither branch and keeps 1.
		if (w > h && w > ww) {
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {
			be = (int) (newOpts.outHeight / hh);
		}
		// Keeps the sample size at least 1.
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;

		
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		compressImage(bitmap);
	}

	// lowers JPEG quality until the image is at most 100 KB, stores it as Base64
	private void compressImage(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();			
		// Starts at quality 80; the first loop pass compresses again at 80 before lowering by 10
		// each time, to 70, 60 and so on.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);				
		int options = 80;
		// Integer division means up to 103423 bytes passes, since 103423/1024 is 100.
		while (baos.toByteArray().length / 1024 > 100) {
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		byte[] imageData = baos.toByteArray();
		// head_img_base64 is sent as the "usericon" body parameter. Base64.DEFAULT wraps lines every 76 characters.
		head_img_base64 = Base64.encodeToString(imageData, 0, imageData.length,
				Base64.DEFAULT);
	}

	private void setHeadimg(String url) {
		if (url != null && !url.equals("")) {
		}
	}

	private void uploadHeadPic() {
		// the avatar is read back from usericon&type=0 by user id: store it there (type=1)
		String url = "http://cms.example/api.php?op=ggt_api&action=usericon&type=1&userid=" + AppCMS.userid;
		RequestParams params = new RequestParams();
		// Sent as the "usericon" body field, so head_img_base64 must already hold the new image.
		params.addBodyParameter("usericon", head_img_base64);
		Log.i("", "image==" + head_img_base64);

		NetXUtilsCMS.getJsonPost(url, params, new NetStateCMS() {

			@Override
			public void ok(String json) {

				try {
					JSONObject obj = new JSONObject(json);
					// Success means a "status" field equal to "ok" in any case; the bitmap is then
					// cached in AppCMS so loadData shows it without a refetch.
					if (obj.has("status")
							&& "ok".equalsIgnoreCase(obj.getString("status"))) {
						Toast.makeText(getActivity(), "修改头像成功", Toast.LENGTH_SHORT).show();
						AppCMS.usericon_bitmap = bitmap;
					} else {
						Toast.makeText(getActivity(), "修改头像失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void error(String error) {
				Toast.makeText(view.getContext(), "修改头像失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// the package must have this app's name and be signed with the same certificates
	private boolean isSignedLikeThisApp(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		PackageManager pm = getActivity().getPackageManager();
		String packageName = getActivity().getPackageName();
		// Reads the package name and signatures from the downloaded archive without installing it.
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !packageName.equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Compared as sets, so order and duplicates do not matter, but any extra or missing
			// certificate fails the check.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void openFile(File file) {
		Intent intent = new Intent();
		// the installer reads the file from this app's folder through a FileProvider URI it is granted
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setAction(Intent.ACTION_VIEW);
		// getUriForFile needs a provider registered under this authority whose paths cover the
		// files folder, otherwise it throws.
		intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

}
