package cn.bratatec.guoguang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that measures at its full content height, for lists inside a scroll view.
 */
public class MyListViewCMS extends ListView {

    public MyListViewCMS(Context context) {
        this(context,null);
    }

    public MyListViewCMS(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyListViewCMS(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以最大高度测量，使内容全部展开
        int expandSpec= MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
