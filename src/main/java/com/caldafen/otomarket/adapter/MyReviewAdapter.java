package com.caldafen.otomarket.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.activity.MyAccountReviewGridViewActivity;
import com.caldafen.otomarket.bean2.MyReviewItem;
import com.caldafen.otomarket.utils.MyGridView;

import java.util.ArrayList;

public class MyReviewAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<MyReviewItem> datas;
	
	public MyReviewAdapter(Context context, ArrayList<MyReviewItem> datas) {
		this.context = context;
		this.datas = datas;
	}
	
	public void setDatas(ArrayList<MyReviewItem> datas) {
		this.datas = datas;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no row is requested before data arrives.
		if(datas != null && datas.size() > 0) {
			return datas.size();
		}else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Assumes datas is set; the list view asks only for positions below getCount.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderReview holder;
		if(convertView == null) {
			holder = new ViewHolderReview();
			convertView = LayoutInflater.from(context).inflate(R.layout.myaccount_review_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.myaccount_review_name);
			holder.content = (TextView) convertView.findViewById(R.id.myaccount_review_content);
			holder.images = (MyGridView) convertView.findViewById(R.id.myaccount_review_images);
			holder.createTime = (TextView) convertView.findViewById(R.id.myaccount_review_create_time);
			holder.point = (RatingBar) convertView.findViewById(R.id.myaccount_review_point);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolderReview) convertView.getTag();
		}
		final MyReviewItem item = datas.get(position);
		holder.name.setText(item.getName());
		holder.content.setText(item.getContent());
		holder.createTime.setText(item.getCreate_time());
		// A new adapter on every bind, because a recycled row's grid would otherwise still show
		// the previous review's images.
		MyReviewItemGridViewAdapter adapter = new MyReviewItemGridViewAdapter(context, item.getImages());
		holder.images.setAdapter(adapter);
		holder.images.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// point is text. Float.parseFloat throws on null or non-numeric text, so each item must
		// carry a parsable number such as "4.5".
		holder.point.setRating(Float.parseFloat(item.getPoint()));
		// Indicator mode shows the rating but ignores touches, so users can't change a stored
		// score.
		holder.point.setIsIndicator(true);
		// Set again on every bind and capturing the final item, so a tap on a recycled row opens
		// the current review's images. Inside, position is the index within the grid, not the
		// review row.
		holder.images.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, MyAccountReviewGridViewActivity.class);
				intent.putExtra("flag", "我的点评");
				intent.putExtra("position", position);
				intent.putStringArrayListExtra("oimages", item.getOimages());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	class ViewHolderReview {
		TextView name;
		TextView content;
		MyGridView images;
		TextView createTime;
		RatingBar point;
	}
}
