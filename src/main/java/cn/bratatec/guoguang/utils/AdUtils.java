/*
 * Maps a string type code to the activity it should open, and starts that activity from the given
 * context. handle switches on the code and builds one Intent for a web page, a shop list or detail
 * screen, or a CMS column, content or video page. Its extras come from showId, relId, linkUrl or
 * name, depending on the case. The intent is started only if a case built one, so unknown codes,
 * code 33 and a web code with no link open nothing.
 */
package cn.bratatec.guoguang.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.bratatec.guoguang.activity.DetailActivityCMS;
import cn.bratatec.guoguang.activity.LevelFirstActivityCMS;
import cn.bratatec.guoguang.activity.LoginActivityCMS;
import cn.bratatec.guoguang.activity.VideoViewPlayActivityCMS;
import cn.bratatec.guoguang.activity.WebViewActivityCMS;

import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.activity.CouponDetailActivity;
import com.caldafen.otomarket.activity.CouponListActivity;
import com.caldafen.otomarket.activity.EventDetailActivity;
import com.caldafen.otomarket.activity.EventListActivity;
import com.caldafen.otomarket.activity.GoodsListActivity;
import com.caldafen.otomarket.activity.GrouponDetailActivity;
import com.caldafen.otomarket.activity.GrouponListActivity;
import com.caldafen.otomarket.activity.IntegralListActivity;
import com.caldafen.otomarket.activity.MerchantDetailActivity;
import com.caldafen.otomarket.activity.MerchantListActivity;
import com.caldafen.otomarket.activity.MoreActivity;

public class AdUtils {
    /**
     * 跳转到某一个界面的 方法
     */
    public static void handle(Context context, String type, String relId, String showId, String linkUrl, String name){
        // Stays null for unmatched codes, for "33", and for "0" with an empty link; the null check
        // at the end then skips navigation.
        Intent intent= null;
        // A switch on a String throws NullPointerException when type is null, so callers must pass
        // a non-null code.
        switch (type){
            case "0"://网页
                // TextUtils.isEmpty treats both null and "" as empty, so the web page screen opens
                // only when a link exists.
                if(!TextUtils.isEmpty(linkUrl)){
                    intent =new Intent(context, WebViewActivityCMS.class);
                    intent.putExtra("url",linkUrl);
                    intent.putExtra("name",name);

                }
                break;
            case "21"://团购  预约 列表
                intent =new Intent(context, GrouponListActivity.class);
                break;
            case "22"://全部商品列表
                intent =new Intent(context, GoodsListActivity.class);
                break;
            case "23"://兑换 列表   积分商城
                intent =new Intent(context,IntegralListActivity.class);
                break;
            case "24"://我要活动列表
                intent =new Intent(context,EventListActivity.class);
                break;
            case "25"://特惠优惠列表
                intent =new Intent(context,CouponListActivity.class);
                break;
            case "26"://商家   列表
                intent =new Intent(context,MerchantListActivity.class);
                break;
            case "27"://商城公告   列表
                intent =new Intent(context,MoreActivity.class);
                intent.putExtra("flag","公告列表");
                break;

            case "28":// 团购   详情
                intent =new Intent(context, GrouponDetailActivity.class);
                intent.putExtra("id",showId);
                // flag is put as an int here, while cases 27 and 32 put a String under the same
                // key, so each receiving screen must read the type used for it.
                intent.putExtra("flag",2);
                break;
            case "29":// 我要活动   详情
                // With no logged-in user, the login screen opens instead and the event id is
                // dropped; the break inside the if skips building the detail intent.
                if(App.user==null){
                    intent=new Intent(context,LoginActivityCMS.class);
                    break;
                }
                intent =new Intent(context, EventDetailActivity.class);
                intent.putExtra("id",showId);
                break;
            case "30":// 兑换  详情
                intent =new Intent(context, CouponDetailActivity.class);
                intent.putExtra("id",showId);
                break;
            case "31":// 商家   详情
                intent =new Intent(context, MerchantDetailActivity.class);
                intent.putExtra("id",showId);
                break;
            case "32":// 商城 公告  详情
                intent =new Intent(context, MoreActivity.class);
                intent.putExtra("flag","公告详情");
                intent.putExtra("id",showId);
                break;
            case "33":// 商城
                break;

            // relId is passed as requestid, and the screen title is fixed rather than taken from
            // name.
            case "101"://栏目列表页
                intent=new Intent(context, LevelFirstActivityCMS.class);
                intent.putExtra("name","资讯");
                intent.putExtra("requestid",relId);
                break;
            // For codes 102 and 103, showId is the content id and relId is sent as catid.
            case "102"://内容详情页
                intent=new Intent(context, DetailActivityCMS.class);
                intent.putExtra("id",showId);
                intent.putExtra("catid",relId);
                break;
            case "103"://视频播放页
                intent=new Intent(context, VideoViewPlayActivityCMS.class);
                intent.putExtra("id",showId);
                intent.putExtra("catid",relId);
                intent.putExtra("name",name);
                break;

        }
        if(intent!=null){
            context.startActivity(intent);
        }
    }
}
