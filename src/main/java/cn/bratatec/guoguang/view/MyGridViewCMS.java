/*
 * GridView that by default measures itself tall enough to show every row instead of scrolling;
 * setting hasScrollBar to false restores normal GridView measurement.
 */
package cn.bratatec.guoguang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridViewCMS extends GridView {

    public MyGridViewCMS(Context context) {
        this(context,null);
    }


    public MyGridViewCMS(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyGridViewCMS(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Read on each measure pass, so a change takes effect only after a new layout is requested.
     */
    public boolean hasScrollBar=true;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(hasScrollBar){
            // 以最大高度测量，使内容全部展开
            int expandSpec= MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(Integer.MAX_VALUE>>2), MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
