package com.caldafen.otomarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.xiqing.R;

import com.caldafen.otomarket.bean2.MyShoppingCartItem;
import com.caldafen.otomarket.utils.XUtilsImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyShoppingCartAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<MyShoppingCartItem> datas;
	/**
	 * Must be non-null; every tap calls it without a check.
	 */
	private MyDeleteCallBack mdcb;
	
	/**
	 * del gets the row position to remove. changeCount gets the item id and the count after a plus
	 * or minus step.
	 */
	public interface MyDeleteCallBack {
		void del(int position);
		
		void changeCount(String id, int count);
	}
	
	public MyShoppingCartAdapter(Context context, ArrayList<MyShoppingCartItem> datas, MyDeleteCallBack mdcb) {
		this.context = context;
		this.datas = datas;
		this.mdcb = mdcb;
	}
	
	public void setDatas(ArrayList<MyShoppingCartItem> datas) {
		this.datas = datas;
	}
	
	@Override
	public int getCount() {
		// Null or empty data yields no rows.
		if(datas != null && datas.size() > 0) {
			return datas.size();
		}else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Relies on datas being set whenever getCount is positive.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderShoppingCart holder;
		// Eight views looked up once per inflated row and kept in the tag.
		if(convertView == null) {
			holder = new ViewHolderShoppingCart();
			convertView = LayoutInflater.from(context).inflate(R.layout.myaccount_shoppingcart_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.myaccount_shoppingcart_icon);
			holder.del = (TextView) convertView.findViewById(R.id.myaccount_shoppingcart_del);
			holder.subName = (TextView) convertView.findViewById(R.id.myaccount_shoppingcart_sub_name);
			holder.reduce = (TextView) convertView.findViewById(R.id.myaccount_shoppingcart_reduce);
			holder.number = (EditText) convertView.findViewById(R.id.myaccount_shoppingcart_number);
			holder.add = (TextView) convertView.findViewById(R.id.myaccount_shoppingcart_add);
			holder.unitPrice = (TextView) convertView.findViewById(R.id.myaccount_shoppingcart_unit_price);
			holder.totalPrice = (TextView) convertView.findViewById(R.id.myaccount_shoppingcart_total_price);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolderShoppingCart) convertView.getTag();
		}
		final MyShoppingCartItem item = datas.get(position);
		XUtilsImageLoader.loadImage(holder.icon, item.getIcon(), context);
		holder.subName.setText(item.getSub_name());
		holder.number.setText(item.getNumber());
		holder.unitPrice.setText("¥" + item.getUnit_price());
		// One formatter per bind, shared by the initial total and both listeners, so all show two
		// decimals, e.g. 10 shows "¥10.00".
		final DecimalFormat df = new DecimalFormat("0.00");
		holder.totalPrice.setText("¥" + df.format(item.getTotal_price()));
		
		// Final copies let the listeners below write to this row's views. Listeners are re-set on
		// every bind, so a recycled row's buttons work on its current item and index.
		final EditText et = holder.number;
		final TextView tp = holder.totalPrice;
		final int index = position;
		
		holder.del.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the bind-time position. Removing the item and refreshing the list are
				// left to the callback.
				mdcb.del(index);
			}
		});
		
		holder.reduce.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the field, not item.getNumber(), so edits made since the bind are
				// respected.
				String countText = et.getText().toString();
				// Blocks the decrease at 1 or below (an emptied field counts as 0), so the count
				// cannot go below 1.
				if(countOf(countText) <= 1) {
					Toast.makeText(context, "数量不能小于1", Toast.LENGTH_SHORT).show();
				}else {
					int newCount = countOf(countText) - 1;
					et.setText(newCount+"");
					// The total is unit price times the new count, in the 0.00 format used when the
					// row is bound, e.g. 2.5 × 3 shows "¥7.50".
					tp.setText("¥" + df.format(item.getUnit_price() * newCount));
					mdcb.changeCount(item.getId(), newCount);
				}
			}
		});
		
		holder.add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Text that is empty or not a number counts as 0, so a plus tap then sets the
				// count to 1.
				String countText = et.getText().toString();
				int newCount = countOf(countText) + 1;
				et.setText(newCount+"");
				tp.setText("¥" + df.format(item.getUnit_price() * newCount));
				// Called after the row shows the new count and total, with the item's id rather
				// than its position.
				mdcb.changeCount(item.getId(), newCount);
			}
		});
		return convertView;
	}
	
	/**
	 * The count typed in the field; 0 when the field is empty or holds no number that fits an int.
	 */
	private static int countOf(String countText) {
		try {
			return Integer.parseInt(countText);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	class ViewHolderShoppingCart {
		ImageView icon;
		TextView del;
		TextView subName;
		TextView reduce;
		EditText number;
		TextView add;
		TextView unitPrice;
		TextView totalPrice;
	}
}
