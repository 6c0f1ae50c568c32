/*
 * Shows one video item from the CMS API, using the id and catid given in the fragment arguments.
 * onAttach reads those arguments, and onCreateView binds the views and starts loadDataVideo. On
 * success, the JSON becomes a VideoBeanCMS whose URL is set on the video view with a
 * MediaController, whose text fills the title and body, and which goes to the DetailCallBackCMS
 * set through setDcb. Playback position is the state shared between onPause, onResume and the
 * start button. Rotating to landscape hides the text views.
 */
package cn.bratatec.guoguang.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.guoguang.bean.VideoBeanCMS;
import cn.bratatec.guoguang.myinterface.DetailCallBackCMS;
import cn.bratatec.guoguang.myinterface.NetStateCMS;
import cn.bratatec.guoguang.utils.LoadingWaitUtilsCMS;
import cn.bratatec.guoguang.utils.NetXUtilsCMS;
import cn.bratatec.guoguang.view.MyVideoViewCMS;
import cn.bratatec.xiqing.R;

import com.google.gson.Gson;

public class VideoViewPlayFragmentCMS extends Fragment
{

    private TextView tv_title, tv_body;
    /**
     * url_1 and url_2 are query pieces that loadDataVideo joins with id and catid.
     */
    private String url, url_1 = "op=ggt_api&action=show&id=", url_2 = "&catid=";
    private MyVideoViewCMS mVideoView;
    private ProgressDialog mDialog;
    private View view, start_btn;

    /**
     * The callback must be set before a load succeeds, because ok() calls it with no null check.
     */
    public void setDcb(DetailCallBackCMS dcb)
    {
        this.dcb = dcb;
    }

    private DetailCallBackCMS dcb;

    private String id, catid;


    public VideoViewPlayFragmentCMS()
    {
        //必须要有
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The arguments Bundle must be present and carry "id" and "catid"; with no Bundle,
        // getString is called on null and throws.
        Bundle bundle = getArguments();
        id = bundle.getString("id");
        catid = bundle.getString("catid");

    }

    /**
     * Playback position in milliseconds, taken in onPause; 0 means nothing has been saved yet.
     */
    private int position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.cms_fragment_videoview_play, container, false);
        tv_title = (TextView) view.findViewById(R.id.fragment_videoview_play_title);
        tv_body = (TextView) view.findViewById(R.id.fragment_videoview_play_body);
        start_btn = view.findViewById(R.id.fragment_videoview_play_start_btn);
        // Resumes from the saved position, or from the start when position is 0, then hides the
        // button so it cannot be pressed again.
        start_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mVideoView.seekTo(position);
                mVideoView.start();
                start_btn.setVisibility(View.GONE);
            }
        });
        mVideoView = (MyVideoViewCMS) view.findViewById(R.id.fragment_videoview_play);
        // Loading starts only after mVideoView is found, since the success callback sets the video
        // URI on it.
        loadDataVideo();
        return view;
    }

    private void originalVideoView(String url)
    {
        MediaController controller = new MediaController(getActivity());
        mVideoView.setMediaController(controller);
        mVideoView.setVideoURI(Uri.parse(url));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Only a saved position restarts playback, so the first resume does not start the video;
        // e.g. paused at 12000 ms, it seeks to 12000 and plays.
        if (position > 0)
        {
            mVideoView.seekTo(position);
            mVideoView.start();
        }
    }


    @Override
    public void onPause()
    {
        super.onPause();
        position = mVideoView.getCurrentPosition();
    }

    private VideoBeanCMS videoBean;

    private void loadDataVideo()
    {
        // With id "7" and catid "3", the query becomes "op=ggt_api&action=show&id=7&catid=3".
        url = "http://cms.example/api.php?" + url_1 + id + url_2 + catid;
        mDialog = LoadingWaitUtilsCMS.wait(getActivity(), mDialog);

        NetXUtilsCMS.getJsonPost(url, null, new NetStateCMS()
        {
            @Override
            public void ok(String json)
            {
                mDialog.dismiss();
                Gson gson = new Gson();
                videoBean = gson.fromJson(json, VideoBeanCMS.class);
                // The same video URL is used for playback and passed to the callback through
                // returnUrl below.
                originalVideoView(videoBean.getVideourl());
                tv_title.setText(videoBean.getTitle());
                tv_body.setText(videoBean.getBody());
                dcb.returnShareVideo(videoBean);
                dcb.returnUrl(videoBean.getVideourl());
            }
            @Override
            public void error(String error)
            {
                Toast.makeText(view.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
//检测当前屏幕是否是横向
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            Toast.makeText(getActivity(), "f1", Toast.LENGTH_SHORT).show();
            tv_title.setVisibility(View.GONE);
            tv_body.setVisibility(View.GONE);
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            Toast.makeText(getActivity(), "f2", Toast.LENGTH_SHORT).show();
            tv_title.setVisibility(View.VISIBLE);
            tv_body.setVisibility(View.VISIBLE);
        }
//检测当前键盘输入模式

        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
        {

        }
        else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)
        {

        }
    }
}
