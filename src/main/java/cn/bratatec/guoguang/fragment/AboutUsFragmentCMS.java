/*
 * Shows a titled list of about-us rows fetched as JSON from a CMS endpoint, and can download and
 * hand off an app update. Row taps branch: the "version" row compares its value with 1.2 and, once
 * confirmed, starts `update_down`, while every other row goes to `AdUtils.handle`. `update_down`
 * sets the `update_*` fields before it starts a background download thread. That thread writes
 * `update_progress` and posts messages to `handler`, which updates the progress dialog on the main
 * thread. When the download ends, `handler` checks that the file is signed like the installed app
 * and then opens it through `FileProvider`.
 */
package cn.bratatec.guoguang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.guoguang.adapter.AboutUsAdapter;
import cn.bratatec.guoguang.bean.AboutUsItemCMS;
import cn.bratatec.guoguang.myinterface.NetStateCMS;
import cn.bratatec.guoguang.utils.AdUtils;
import cn.bratatec.guoguang.utils.LoadingWaitUtilsCMS;
import cn.bratatec.guoguang.utils.NetXUtilsCMS;
import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment that expects a "name" argument for its title and reports back-button clicks through its
 * own `onClick`.
 */
public class AboutUsFragmentCMS extends Fragment implements View.OnClickListener{
	 private String name;
	 private TextView title;
	 /**
	  * Query string appended to the API base URL in `loadData`.
	  */
	 private String url_1="op=ggt_api&action=aboutus";
	 private String url;
	 /**
	  * Stays null until the first successful response, so the adapter starts out with no list.
	  */
	 private List<AboutUsItemCMS> datas;
	 private AboutUsAdapter adapter;
	 private ListView mListView;
	 private ProgressDialog dialog;
	 /**
	  * Percentage from 0 to 100, written by the download thread and read by `handler` on the main
	  * thread.
	  */
	 private int update_progress;
		private ProgressBar update_progressBar;
		private TextView update_percent;
		private AlertDialog update_dialog;
		private View update_view;
		private File update_file;
	 
	    /**
	     * Reads the title from the arguments, so the fragment must be created with a Bundle
	     * holding "name".
	     */
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        name = getArguments().getString("name");
	    }
	 
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	View view=inflater.inflate(R.layout.cms_fragment_about_us, container, false);
	        
          	initView(view);
          	 // The adapter is built before `loadData` so the `ok` callback has an adapter to push
          	 // the parsed list into.
          	 adapter=new AboutUsAdapter(getActivity(), datas);
          	 mListView.setAdapter(adapter);
          	loadData();
          	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Uses the same `datas` list the adapter was last given, so positions match
					// the rows on screen.
					final AboutUsItemCMS item = datas.get(position);
					
					if("version".equals(item.getEnglist())) {
						// Parses the row's value as a number, so "1.3" opens the upgrade prompt
						// and "1.2" or lower shows the up-to-date toast; a non-numeric value
						// throws `NumberFormatException`.
						if(Double.parseDouble(item.getValue()) > 1.2) {//有可更新版本
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
							builder.setCancelable(false);
							builder.setMessage("是否升级到最新版本");

							builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {
									update_down();
								}

							});

							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {

								}

							});

							builder.show();
						} else {
							Toast.makeText(getActivity(), "已是最新版本", Toast.LENGTH_SHORT).show();
						}
					} else {
						// Non-version rows pass their link, value, url and name to
						// `AdUtils.handle`.
						AdUtils.handle(getActivity(), item.getLink(), item.getValue(), null, item.getUrl(), item.getName());
					}
				}
			});
			return view;
	    }     
	    
	    private void initView(View view) {
	    	View back = view.findViewById(R.id.back);
	    	title = (TextView) view.findViewById(R.id.title);
	    	title.setText(name);
	    	mListView = (ListView) view.findViewById(R.id.fragment_about_list_view);
	    	
	    	back.setOnClickListener(this);
	    	
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				getActivity().finish();
				break;

			default:
				break;
			}
			
		}
		private void loadData() {
			url = "http://cms.example/api.php?" + url_1;

			 dialog = LoadingWaitUtilsCMS.wait(getActivity(), dialog);
			 dialog.show();
		NetXUtilsCMS.getJsonPost(url, null, new NetStateCMS() {

			@Override
			public void ok(String json) {
				// Clears the field after dismissing, so the next `LoadingWaitUtilsCMS.wait` call
				// is passed null.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				Gson gson = new Gson();
				Type type = new TypeToken<List<AboutUsItemCMS>>() {
				}.getType();
				// Gson builds a List of `AboutUsItemCMS` from the JSON array and replaces `datas`,
				// which later row clicks index into.
				datas = gson.fromJson(json, type);
				adapter.setDatas(datas);
				adapter.notifyDataSetChanged();
				
			}

			@Override
			public void error(String error) {
			}
		});
			}
		
		/**
		 * `arg1` selects the step: 0 copies the latest percentage into the bar and label, 1 means
		 * the download thread has finished.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 0:
					update_progressBar.setProgress(update_progress);
					update_percent.setText(update_progress+"/100");
					
					break;
				case 1:
					// Runs after every download attempt, including failed ones, so the file is
					// checked before it is opened and a bad or partial file only produces the
					// toast.
					if (hasSameSigner(update_file)) {
						openFile(update_file);
					} else {
						Toast.makeText(getActivity(), "安装包校验失败", Toast.LENGTH_SHORT).show();
					}
					update_dialog.dismiss();
					
					break;
				}
			};
		};
		private void update_down() {
			update_view = LayoutInflater.from(getActivity()).inflate(R.layout.cms_update_alertdialog, null);
			update_progressBar = (ProgressBar) update_view.findViewById(R.id.progress);
			update_percent = (TextView) update_view.findViewById(R.id.percent);
			update_dialog = new AlertDialog.Builder(getActivity()).create();
			update_dialog.show();
			Window window = update_dialog.getWindow();
			window.setContentView(update_view);
			// Consuming the back key keeps the progress dialog open until `handler` dismisses it
			// after the download.
			update_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});

			// The target is `<package name>.apk` in the app's internal files directory; any
			// earlier copy is deleted so an old download is not reopened.
			update_file = new File(getActivity().getFilesDir() + "/"+getActivity().getPackageName()+".apk");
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
						URL apkUrl = new URL("http://cms.example/app.apk");
						conn = (HttpURLConnection) apkUrl.openConnection();
						// Connect timeout is 5 s and read timeout 100 s.
						conn.setConnectTimeout(5000);
						conn.setReadTimeout(100000);
						conn.setDoInput(true);
						conn.connect();
						int sum = conn.getContentLength();
						is = conn.getInputStream();
						int len = -1;
						int len_s = 0;
						fos = new FileOutputStream(update_file);
						byte[] b = new byte[2 * 1024];
						while ((len = is.read(b)) != -1) {
							len_s = len_s + len;
							// Computed from bytes read so far over the reported content length;
							// for example 1024 of 4096 bytes gives 25.
							update_progress = (int) ((float) len_s / sum * 100);

							fos.write(b, 0, len);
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
						try {
							if (conn != null) {
								conn.disconnect();
							}
							if (fos != null) {
								fos.close();
							}
							// The finish message goes out after the output stream is closed, so
							// the data is written before `handler` verifies it.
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
		 * Returns false when the archive cannot be read, has no signatures, declares a different
		 * package name, or the app's own package is not found. Otherwise it compares both
		 * signature arrays element by element in order.
		 */
		private boolean hasSameSigner(File f) {
			PackageManager pm = getActivity().getPackageManager();
			String packageName = getActivity().getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(f.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !packageName.equals(archive.packageName)) {
				return false;
			}
			try {
				PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
				return Arrays.equals(installed.signatures, archive.signatures);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		/**
		 * Opens the APK through a content URI from the "<package>.fileprovider" authority,
		 * granting read access and starting the viewer in a new task.
		 */
		private void openFile(final File f) {

			Intent intent = new Intent();

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

			intent.setAction(Intent.ACTION_VIEW);

			String type = "application/vnd.android.package-archive";

			intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", f), type);

			startActivity(intent);

		}
}
