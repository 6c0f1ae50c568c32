/*
 * Callback that a detail screen uses to hand four things back to its host: a URL, video share
 * data, content share data, and a VideoView together with its controller view.
 */
package cn.bratatec.guoguang.myinterface;

import android.view.View;

import cn.bratatec.guoguang.bean.MainDetailCMS;
import cn.bratatec.guoguang.bean.VideoBeanCMS;

import io.vov.vitamio.widget.VideoView;

/**
 * 回调出很多内容
 */
public interface DetailCallBackCMS {

    void returnUrl(String url);

    void returnShareVideo(VideoBeanCMS videoBeanCMS);

    void returnShareContent(MainDetailCMS mainDetailCMS);

    void returnVideoView(VideoView videoView, View controllerView);

}
