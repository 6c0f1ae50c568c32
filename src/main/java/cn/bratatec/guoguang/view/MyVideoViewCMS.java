package cn.bratatec.guoguang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that fills the space its layout gives it instead of keeping the video's aspect,
 * so that it takes the whole screen in landscape.
 */
public class MyVideoViewCMS extends VideoView {

    public MyVideoViewCMS(Context context) {
        this(context,null);
    }

    public MyVideoViewCMS(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyVideoViewCMS(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

}
