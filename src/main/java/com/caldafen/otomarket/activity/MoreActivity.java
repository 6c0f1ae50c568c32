/*
 * Shows notices by placing one fragment, chosen by the intent's "flag" extra, into
 * myaccount_fragment_container_more. "公告列表" shows a More_NoticeFragment. "公告详情" shows a
 * More_NoticeDetailFragment and passes the intent's "id" extra on as its "id" argument. The chosen
 * fragment replaces whatever the container held, in a single committed transaction.
 */
package com.caldafen.otomarket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.fragment.More_NoticeDetailFragment;
import com.caldafen.otomarket.fragment.More_NoticeFragment;

/**
 * 更多板块Activity（用于公告）
 */
public class MoreActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so the title bar is removed
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_more);
        Intent intent=getIntent();
        String flag=intent.getStringExtra("flag");
        FragmentTransaction ft=null;
        switch (flag){
            case "公告列表":
                ft=getSupportFragmentManager().beginTransaction();
                More_NoticeFragment frag1=new More_NoticeFragment();
                ft.replace(R.id.myaccount_fragment_container_more, frag1);
                break;
            case "公告详情":
                ft=getSupportFragmentManager().beginTransaction();
                More_NoticeDetailFragment frag2=new More_NoticeDetailFragment();
                String id=intent.getStringExtra("id");
                Bundle bundle=new Bundle();
                bundle.putString("id",id);
                frag2.setArguments(bundle);
                ft.replace(R.id.myaccount_fragment_container_more, frag2);
                break;
        }
        ft.commit();
    }
}
