/*
 * Shows the user's profile page. It fills the avatar and name from the shared AppCMS login state,
 * fetches an about-us list on creation, and routes clicks to login, settings, password, info pages
 * or the version check. Choosing a camera or gallery photo from the avatar sheet returns through
 * onActivityResult, where the image is scaled, JPEG-compressed into head_img_base64 and then
 * posted by uploadHeadPic. The version check downloads an APK on a worker thread that reports
 * through the handler field, which opens the installer only when the file's package name and
 * signatures match the running app.
 */
package cn.bratatec.guoguang.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.guoguang.app.AppCMS;
import cn.bratatec.guoguang.bean.AboutUsItemCMS;
import cn.bratatec.guoguang.bean.MainMenuCMS;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivityCMS extends FragmentActivity implements OnClickListener {

	private TextView mainFooterFind;
	private TextView mainFooterVideo;
	private TextView mainFooterHome;
	/**
	 * Menu list received from the launching intent and forwarded unchanged to the footer
	 * destinations; it may be null.
	 */
	private ArrayList<MainMenuCMS> datas;
	private ImageView userface;
	private boolean isHeadImgChanged = false;// 判断用户是否修改头像
	/**
	 * Last decoded or captured avatar image; it is copied into AppCMS.usericon_bitmap only after
	 * the server accepts the upload.
	 */
	private Bitmap bitmap;
	/**
	 * Written by compressImage and read by uploadHeadPic, so a compression must finish before each
	 * upload call.
	 */
	private String head_img_base64;
	/**
	 * Loading dialog for the about-us request; it is set back to null after dismissal so a later
	 * callback cannot dismiss it again.
	 */
	private ProgressDialog dialog;
	private String url;
	private String url_1 = "op=ggt_api&action=aboutus";// 关于我们
	/**
	 * Stays null until loadData's request succeeds; the info click cases read entries 0, 1 and 2
	 * by position.
	 */
	private List<AboutUsItemCMS> aboutDatas;
	private ProgressBar update_progressBar;
	private TextView update_percent;
	private AlertDialog update_dialog;
	private File update_file;
	/**
	 * Written by the download thread and read by the main thread in handler case 0, as a whole
	 * percentage.
	 */
	private int update_progress;
	private View update_view;

	/**
	 * Created during construction on the main thread, so messages from the download thread run on
	 * the UI thread; arg1 0 means progress and 1 means the download has ended.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.arg1) {
			case 0:
				// For example, 512 of 1024 bytes read gives 50, which the text shows as "50/100".
				update_progressBar.setProgress(update_progress);

				update_percent.setText(update_progress + "/100");

				break;
			case 1:

				// The end message is posted from the download's finally block, so it also arrives
				// after a failed download; this check then decides between opening the installer
				// and deleting the file.
				if (isSameSignedPackage(update_file)) {
					openFile(update_file);
				} else {
					update_file.delete();
					Toast.makeText(UserInfoActivityCMS.this, "更新失败",
							Toast.LENGTH_SHORT).show();
				}
				// Runs in both branches so the non-cancelable progress dialog never stays on
				// screen.
				update_dialog.dismiss();

				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cms_activity_user_info);

		// Name and menu list come from the launching intent; a null name simply leaves the label
		// empty.
		String name = getIntent().getStringExtra("name");
		datas = (ArrayList<MainMenuCMS>) getIntent().getSerializableExtra(
				"datas");

		// setCompoundDrawables draws nothing without explicit bounds, so the bounds are set from
		// the drawable's minimum size first.
		Drawable nav_up = getResources().getDrawable(R.drawable.cms_tab_mine_pressed);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());

		TextView tv_me = (TextView) this.findViewById(R.id.tv_me);

		// 在图片的下（上、左、右）绘制一个图片，你可以设置4个值中的一个或多个，也可以4个值全部设置一个相同的值
		tv_me.setCompoundDrawables(null, nav_up, null, null);
		TextView userName = (TextView) findViewById(R.id.user_info_username);
		userName.setText(name);
		// The request is asynchronous, so a tap on an info item before it returns finds aboutDatas
		// still null.
		loadData();

		TextView mySet = (TextView) findViewById(R.id.tv_set);
		mySet.setOnClickListener(this);
		TextView tvCollection = (TextView) findViewById(R.id.tv_collection);
		tvCollection.setOnClickListener(this);
		TextView tvComment = (TextView) findViewById(R.id.tv_comment);
		tvComment.setOnClickListener(this);

		View backBtn = findViewById(R.id.back);

		backBtn.setOnClickListener(this);
		mainFooterFind = (TextView) findViewById(R.id.tv_find);
		mainFooterVideo = (TextView) findViewById(R.id.tv_video);
		mainFooterHome = (TextView) findViewById(R.id.tv_home);

		LinearLayout about_us = (LinearLayout) findViewById(R.id.user_info_about_us);// 关于我们
		LinearLayout function = (LinearLayout) findViewById(R.id.user_info_founction);// 功能介绍
		LinearLayout updateversion = (LinearLayout) findViewById(R.id.user_info_updateversion);// 检查版本
		LinearLayout feedback = (LinearLayout) findViewById(R.id.user_info_feedback);// 意见反馈

		userface = (ImageView) findViewById(R.id.user_info_userface);// 头像
		// Three cases: logged in with no cached icon loads the round avatar for AppCMS.userid from
		// the server; a cached bitmap is shown rounded; otherwise the default head is shown.
		if (AppCMS.account != null && AppCMS.password != null
				&& AppCMS.usericon_bitmap == null) {
			String head_img_url = "http://cms-api.example/api.php?op=ggt_api&action=usericon&type=0&userid="
					+ AppCMS.userid;

			// The placeholder stays visible until the loader replaces it.
			userface.setImageResource(R.drawable.cms_default_round_head);
			new XUtilsImageLoaderCMS().loadImageRound(userface, head_img_url);
		} else if (AppCMS.usericon_bitmap != null) {

			userface.setImageBitmap(RoundImgUtilCMS.toRoundBitmap(AppCMS.usericon_bitmap));
		} else {
			userface.setImageResource(R.drawable.cms_default_round_head);
		}

		View update_psw = findViewById(R.id.textView_updatepsw);
		update_psw.setOnClickListener(this);

		userface.setOnClickListener(this);
		about_us.setOnClickListener(this);
		function.setOnClickListener(this);
		updateversion.setOnClickListener(this);
		feedback.setOnClickListener(this);

		// Each footer button finishes this activity after starting the next one, so the profile
		// page does not remain on the back stack.
		mainFooterFind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentMenu = new Intent(UserInfoActivityCMS.this,
						ColumnAllActivityCMS.class);
				intentMenu.putExtra("datas", datas);
				startActivity(intentMenu);
				finish();
			}
		});

		mainFooterVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a menu entry whose English key is "guoguangfilm" opens the video page; a
				// null list or no match leaves the tap without effect.
				if (datas != null) {
					for (int i = 0; i < datas.size(); i++) {
						MainMenuCMS menu = datas.get(i);
						String english = menu.getEnglish();
						if ("guoguangfilm".equals(english)) {
							Intent intent = new Intent(UserInfoActivityCMS.this,
									VideoViewActivityCMS.class);

							intent.putExtra("english", english);
							intent.putExtra("name", "国广院线");
							intent.putExtra("type", "0");
							intent.putExtra("requestid", menu.getRequestid());
							intent.putExtra("datas", datas);
							startActivity(intent);
							finish();
						}
					}
				}
			}
		});

		mainFooterHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(UserInfoActivityCMS.this,
						MainActivityCMS.class);
				startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * Posts to the about-us endpoint without parameters and parses the reply as a JSON array of
	 * AboutUsItemCMS. The TypeToken keeps the generic list type that Gson needs at runtime.
	 */
	private void loadData() {
		url = "http://cms-api.example/api.php?" + url_1;
		// The helper receives the current field value, which is null on the first call.
		dialog = LoadingWaitUtilsCMS.wait(UserInfoActivityCMS.this, dialog);
		dialog.show();

		NetXUtilsCMS.getJsonPost(url, null, new NetStateCMS() {

			@Override
			public void ok(String json) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				Gson gson = new Gson();
				Type type = new TypeToken<List<AboutUsItemCMS>>() {
				}.getType();

				aboutDatas = gson.fromJson(json, type);

			}

			@Override
			public void error(String error) {
				// On failure aboutDatas stays null, so the about, feature and version items later
				// show the no-data toast.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(UserInfoActivityCMS.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Dispatches by view id. Apart from the back button, each case checks AppCMS.account and
	 * AppCMS.password first and sends a logged-out user to LoginActivityCMS.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:

			this.finish();
			break;

		case R.id.user_info_userface:// 头像

			if (AppCMS.account != null && AppCMS.password != null) {
				// This local dialog shadows the loading-dialog field; the three sheet buttons
				// below dismiss only this one.
				final AlertDialog dialog = new AlertDialog.Builder(this).create(); // 创建AlertDialog对象
				View headpicView = LayoutInflater.from(this).inflate(
						R.layout.cms_userinfo_headpic_layout, null);

				View pic_camera = headpicView
						.findViewById(R.id.userinfo_headpic_camera);// 相机
				View pic_photo = headpicView
						.findViewById(R.id.userinfo_headpic_photo);// 相册
				View pic_cancel = headpicView
						.findViewById(R.id.userinfo_headpic_cancel);// 取消

				pic_camera.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The camera is offered only while external storage is mounted; otherwise
						// a toast asks for an SD card and the sheet still closes.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							@SuppressWarnings("deprecation")
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// No output URI is passed, so the camera returns only a small
							// thumbnail in the "data" extra, which branch 2 of onActivityResult
							// reads.
							startActivityForResult(intent, 2);
						} else {
							Toast.makeText(UserInfoActivityCMS.this, "请插入SD卡",
									Toast.LENGTH_LONG).show();
						}

						dialog.dismiss();

					}
				});

				pic_photo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// Request code 1 is handled by the gallery branch of onActivityResult,
						// which resolves the picked URI to a file path.
						startActivityForResult(intent, 1);
						dialog.dismiss();
					}
				});
				pic_cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				// The dialog is shown before its window content is replaced, so the custom sheet
				// takes the place of the default layout and is anchored to the bottom.
				dialog.show();
				dialog.getWindow().setContentView(headpicView); // 设置弹出框加载的布局
				dialog.getWindow().setGravity(Gravity.BOTTOM);
			} else {
				Intent intent = new Intent(this, LoginActivityCMS.class);
				startActivity(intent);
			}

			break;

		case R.id.textView_updatepsw:// 修改密码

			if (AppCMS.account != null && AppCMS.password != null) {
				Intent modifyPwdIntent = new Intent(this,
						ModifyPwdActivityCMS.class);
				startActivity(modifyPwdIntent);
			} else {
				Intent intent = new Intent(this, LoginActivityCMS.class);
				startActivity(intent);
			}
			break;

		case R.id.tv_set:
			if (AppCMS.account != null && AppCMS.password != null) {
				Intent settingIntent = new Intent(this, UserSettingActivityCMS.class);
				// Request code 9: if settings returns result 9, onActivityResult resets the avatar
				// and clears the name.
				startActivityForResult(settingIntent, 9);
			} else {
				Intent intent = new Intent(this, LoginActivityCMS.class);
				// Request code 10: a login that returns result 10 makes onActivityResult reload
				// the avatar and show the account name.
				startActivityForResult(intent, 10);
			}
			break;

		case R.id.tv_collection:
			if (AppCMS.account != null && AppCMS.password != null) {

			} else {
				Intent intent = new Intent(this, LoginActivityCMS.class);
				startActivityForResult(intent, 10);
			}
			break;

		case R.id.tv_comment:
			if (AppCMS.account != null && AppCMS.password != null) {

			} else {
				Intent intent = new Intent(this, LoginActivityCMS.class);
				startActivityForResult(intent, 10);
			}
			break;
		case R.id.user_info_about_us:// 关于我们
			if (AppCMS.account != null && AppCMS.password != null) {
				if (aboutDatas == null) {// 列表未加载
					Toast.makeText(this, "暂无数据...", Toast.LENGTH_SHORT).show();
					break;
				}
				// The three info items depend on the list holding at least three entries in the
				// order about, features, version.
				AboutUsItemCMS about_aboutus = aboutDatas.get(0);
				AdUtils.handle(this, about_aboutus.getLink(),
						about_aboutus.getValue(), null,
						about_aboutus.getUrl(), about_aboutus.getName());
			} else {
				Intent intent = new Intent(this, LoginActivityCMS.class);
				startActivityForResult(intent, 10);
			}
			break;
		case R.id.user_info_founction:// 功能介绍
			if (AppCMS.account != null && AppCMS.password != null) {
				if (aboutDatas == null) {
					Toast.makeText(this, "暂无数据...", Toast.LENGTH_SHORT).show();
					break;
				}
				AboutUsItemCMS about_function = aboutDatas.get(1);
				AdUtils.handle(this, about_function.getLink(),
						about_function.getValue(), null,
						about_function.getUrl(), about_function.getName());
			} else {
				Intent intent = new Intent(this, LoginActivityCMS.class);
				startActivityForResult(intent, 10);
			}
			break;
		case R.id.user_info_updateversion:// 检查版本
			if (AppCMS.account != null && AppCMS.password != null) {
				if (aboutDatas == null) {
					Toast.makeText(this, "暂无数据...", Toast.LENGTH_SHORT).show();
					break;
				}
				AboutUsItemCMS about_updateversion = aboutDatas.get(2);
				// Nothing happens if the third entry's key is not "version".
				if ("version".equals(about_updateversion.getEnglist())) {
					// The server value is parsed as a number and compared with 1.2; for example
					// "1.3" opens the upgrade prompt, while "1.2" shows the already-latest toast.
					if (Double.parseDouble(about_updateversion.getValue()) > 1.2) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);

						// Not cancelable, so the user must pick confirm or cancel.
						builder.setCancelable(false);

						builder.setMessage("是否升级到最新版本");
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {

										update_down();
									}
								});

						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								});

						builder.show();
					} else {
						Toast.makeText(this, "已是最新版本", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Intent intent = new Intent(this, LoginActivityCMS.class);
				startActivityForResult(intent, 10);
			}
			break;

		case R.id.user_info_feedback:// 意见反馈
			if (AppCMS.account != null && AppCMS.password != null) {

			} else {
				Intent intent = new Intent(this, LoginActivityCMS.class);
				startActivityForResult(intent, 10);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Builds the progress dialog, prepares the target file and starts a worker thread that streams
	 * the APK into it while posting progress and end messages to the handler.
	 */
	private void update_down() {
		update_view = LayoutInflater.from(UserInfoActivityCMS.this).inflate(
				R.layout.cms_update_alertdialog, null);
		update_progressBar = (ProgressBar) update_view
				.findViewById(R.id.progress);

		update_percent = (TextView) update_view.findViewById(R.id.percent);

		update_dialog = new AlertDialog.Builder(this).create();

		// The dialog is shown first so that its window exists before its content view is replaced.
		update_dialog.show();
		Window window = update_dialog.getWindow();
		window.setContentView(update_view);

		// 下载期间屏蔽返回键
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

		// 应用私有目录：其他应用无法在签名校验后替换安装包
		update_file = new File(getFilesDir() + "/"
				+ getPackageName() + ".apk");
		// An old download is removed so that the new stream starts from an empty file.
		if (update_file.exists()) {
			update_file.delete();
		} else {
			update_file.getParentFile().mkdirs();
		}

		new Thread(new Runnable() {

			@Override
			public void run() {

				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					URL url = new URL(
							"http://cms-api.example/app.apk");
					conn = (HttpURLConnection) url.openConnection();
					// Connecting may take up to 5 seconds, and each read up to 100 seconds, before
					// an IOException ends the loop.
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(100000);
					conn.setDoInput(true);
					conn.connect();

					// The Content-Length header is the denominator for the percentage below.
					int total = conn.getContentLength();

					is = conn.getInputStream();

					int count = 0;
					fos = new FileOutputStream(update_file);

					byte[] buffer = new byte[2048];

					int len;
					while ((len = (is.read(buffer))) != -1) {
						count += len;
						// The float cast keeps the fraction; for example 3072 of 10240 bytes gives
						// 0.3 × 100 = 30.
						update_progress = (int) ((float) count / total * 100);

						fos.write(buffer, 0, len);

						// One progress message is posted for each chunk of up to 2048 bytes.
						Message msg = Message.obtain();

						msg.arg1 = 0;
						handler.sendMessage(msg);
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The file stream is closed before the end message is posted, so the file on
					// disk is complete when the handler checks its signature.
					try {
						if (conn != null) {
							conn.disconnect();
						}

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
	 * Clears login state in AppCMS, in App and in stored preferences; afterwards the account and
	 * password checks route every protected action to the login screen.
	 */
	private void userExit() {
		AppCMS app = (AppCMS) this.getApplication();
		app.setUser_cms(null);
		AppCMS.account = null;
		AppCMS.password = null;
		AppCMS.userid = null;
		AppCMS.usericon_bitmap = null;
		App.user = null;
		App.sess_id = null;
		SharedPreferencesUtilsCMS.putString(this, "account", null);
		SharedPreferencesUtilsCMS.putString(this, "password", null);
		SharedPreferencesUtilsCMS.putString(this, "userid", null);
	}

	/*
	 * 获取返回的图片信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery branch: this result is handled whenever data is present, without checking the
		// result code.
		if ((requestCode == 1) && (data != null)) {// 调用相册

			isHeadImgChanged = true;
			Uri uri = data.getData();

			ContentResolver cr = this.getContentResolver();
			Cursor cursor = cr.query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					null); // 管理多媒体数据库
            String mCaptureImageFileName = null;
            // An empty cursor or a missing DATA column leaves the path null, which ends in the
            // failure toast and an early return.
            if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA) >= 0) {
                mCaptureImageFileName = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            }
            // 关闭游标
            cursor.close();
            if (mCaptureImageFileName == null) {// 没有图片文件路径
                Toast.makeText(this, "修改头像失败", Toast.LENGTH_SHORT).show();
                return;
            }

            // 关于缩略图的显示这里一定要用到我们的文件路径，不然显示不出缩略图
            userface
					.setImageBitmap(RoundImgUtilCMS.toRoundBitmap(ImageUtilsCMS.getBitmap(mCaptureImageFileName)));

			// getimage sets both bitmap and head_img_base64, which uploadHeadPic reads immediately
			// afterwards.
			getimage(mCaptureImageFileName);
			uploadHeadPic();

		} else if ((requestCode == 2) && (resultCode == RESULT_OK)) {// 调用相机

			isHeadImgChanged = true;
			// The thumbnail is stored in bitmap so that a successful upload caches it, and
			// compressImage fills head_img_base64 before the upload starts.
			Bitmap bm = bitmap = (Bitmap) data.getExtras().get("data");
			compressImage(bm);
			userface.setImageBitmap(RoundImgUtilCMS.toRoundBitmap(bm));
			uploadHeadPic();

		} else if (requestCode == 9 && resultCode == 9) {
			userface.setImageResource(R.drawable.cms_default_round_head);
			TextView userName = (TextView) findViewById(R.id.user_info_username);
			userName.setText("");
		} else if (requestCode == 10 && resultCode == 10) {
			// Mirrors the avatar logic of onCreate after a login, then shows the newly stored
			// account name.
			if (AppCMS.account != null && AppCMS.password != null
					&& AppCMS.usericon_bitmap == null) {
				String head_img_url = "http://cms-api.example/api.php?op=ggt_api&action=usericon&type=0&userid="
						+ AppCMS.userid;

				userface.setImageResource(R.drawable.cms_default_round_head);
				new XUtilsImageLoaderCMS().loadImageRound(userface, head_img_url);
			} else if (AppCMS.usericon_bitmap != null) {

				userface.setImageBitmap(RoundImgUtilCMS
						.toRoundBitmap(AppCMS.usericon_bitmap));
			}

			TextView userName = (TextView) findViewById(R.id.user_info_username);
			userName.setText(AppCMS.account);

		}
	}

	/**
	 * Decodes in two passes: the first reads only the dimensions, the second decodes a subsampled
	 * bitmap that is then compressed for upload.
	 */
	private void getimage(String mCaptureImageFileName) {

		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// While inJustDecodeBounds is true the decoder fills only outWidth and outHeight.
		bitmap = BitmapFactory.decodeFile(mCaptureImageFileName, options);// 此时返回的bitmap为null
		options.inJustDecodeBounds = false;
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int w = options.outWidth;
		int h = options.outHeight;
		float hh = 320f;// 目标高度
		float ww = 160f;// 目标宽度
		int be = 1;
		// A landscape 1600×1200 image gives 1600 / 160 = 10, and a portrait 1200×2400 image gives
		// 2400 / 320 = 7; a square image matches neither branch and keeps 1.
		if (w > h && w > ww) {
			be = (int) (options.outWidth / ww);
		} else if (w < h && h > hh) {
			be = (int) (options.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		// The decoder rounds inSampleSize down to a power of two, so a value of 10 samples by 8.
		options.inSampleSize = be;

		bitmap = BitmapFactory.decodeFile(mCaptureImageFileName, options);
		// 压缩好比例大小后再进行质量压缩
		compressImage(bitmap);

	}

	private void compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The first pass uses quality 80; the integer KB test passes once the output is below
		// 103424 bytes.
		image.compress(Bitmap.CompressFormat.JPEG, 80, baos);// 质量压缩方法，把压缩后的数据存放到baos中
		int options = 100;

		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			// Each further pass starts from quality 100 and lowers it by 10 until the size test
			// passes.
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}

		byte[] imageData = baos.toByteArray();
		// DEFAULT Base64 output wraps its lines; this string is sent as the "usericon" body
		// parameter.
		head_img_base64 = Base64.encodeToString(imageData, 0, imageData.length, Base64.DEFAULT);

	}

	private void setHeadimg(String headimg_url) {
		if (headimg_url != null) {
			if (headimg_url.equals("")) {

			} else {

			}
		}
	}

	/**
	 * Posts the Base64 avatar with type=1 for the current user id. An "ok" status, compared
	 * without case, caches bitmap in AppCMS so later screens can show it without a network
	 * request; an unparseable reply only prints a stack trace and shows no toast.
	 */
	private void uploadHeadPic() {

		String url = "http://cms-api.example/api.php?op=ggt_api&action=usericon&type=1&userid="
				+ AppCMS.userid;
		RequestParams params = new RequestParams();
		params.addBodyParameter("usericon", head_img_base64);

		NetXUtilsCMS.getJsonPost(url, params, new NetStateCMS() {

			@Override
			public void ok(String json) {

				JSONObject obj;
				try {
					obj = new JSONObject(json);

					if (obj.has("status")
							&& "ok".equalsIgnoreCase(obj.getString("status"))) {
						Toast.makeText(UserInfoActivityCMS.this, "修改头像成功",
								Toast.LENGTH_SHORT).show();
						AppCMS.usericon_bitmap = bitmap;// 保存头像
					} else {
						Toast.makeText(UserInfoActivityCMS.this, "修改头像失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void error(String error) {
				Toast.makeText(UserInfoActivityCMS.this, "修改头像失败",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, has this app's
	 * package name, and its signature array equals the installed one element by element in the
	 * same order. A missing installed package also gives false.
	 */
	private boolean isSameSignedPackage(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the APK through a FileProvider content URI whose authority is the package name plus
	 * ".fileprovider". The read-grant flag lets the installer open that URI, and NEW_TASK starts
	 * the installer in its own task.
	 */
	private void openFile(File file) {

		Intent intent = new Intent();

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

		intent.setAction(Intent.ACTION_VIEW);

		String type = "application/vnd.android.package-archive";

		intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file), type);

		startActivity(intent);

	}

}
