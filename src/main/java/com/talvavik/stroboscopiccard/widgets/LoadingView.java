/*
 * A footer view for the refresh layout. It inflates a layout holding a frame-animated image and a
 * tip text, then moves the tip through pull, release, loading and finished states as the layout
 * calls the IBottomView hooks. startAnim starts the image's animation and onFinish stops it, so
 * the drawable set in initView must be an AnimationDrawable.
 */
package com.talvavik.stroboscopiccard.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IBottomView;
import com.lcodecore.tkrefreshlayout.utils.DensityUtil;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.lib.util.LoLog;

/**
 * 加载动画
 */
public class LoadingView extends FrameLayout implements IBottomView {

    private ImageView mIvLoading;
    private TextView mTvTipLoading;

    public LoadingView(Context context) {
        // Both shorter constructors chain into the three-argument one, so every path inflates the
        // same content.
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        DensityUtil.dp2px(context, 34);

        // Inflated with attachToRoot false and then added explicitly, so that it fills this frame
        // and is centred.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_footer, this, false);
        LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        this.setLayoutParams(layoutParams);
        addView(contentView, layoutParams);
        // Must follow addView, because findViewById searches only the children that are already
        // attached.
        initView();
    }

    private void initView() {
        mIvLoading = (ImageView) this.findViewById(R.id.iv_loading);
        mTvTipLoading = (TextView) this.findViewById(R.id.tv_tip_loading);
        // getDrawable is later cast to AnimationDrawable, so this resource has to be a frame
        // animation.
        mIvLoading.setImageResource(R.drawable.anim_loading_view);
        mTvTipLoading.setVisibility( View.VISIBLE);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight) {
        LoLog.e("==============onPullingUp fraction:" + fraction + "   " + maxBottomHeight + "   "
                + bottomHeight + "   " + this.getMeasuredHeight());
        // The tip depends on how far the pull has gone. A fraction of 0.5 shows "上拉加载", 1.5 shows
        // "释放加载", and exactly 1.0 leaves the text unchanged.
        if(Math.abs(fraction) < 1.0f){
            mTvTipLoading.setText("上拉加载");
        }
        if(Math.abs(fraction) > 1.0f){
            mTvTipLoading.setText("释放加载");
        }
    }

    @Override
    public void startAnim(float maxBottomHeight, float bottomHeight) {
        AnimationDrawable animationDrawable = (AnimationDrawable)mIvLoading.getDrawable();
        animationDrawable.start();
        mTvTipLoading.setText("正在加载");
    }

    @Override
    public void onPullReleasing(float fraction, float maxBottomHeight, float bottomHeight) {
        // While releasing, the text only reverts below the threshold, so a release past it keeps
        // "释放加载".
        if(Math.abs(fraction) < 1.0f){
            mTvTipLoading.setText("上拉加载");
        }
    }

    @Override
    public void onFinish() {
        // This is the only hook that stops the animation; reset changes the text alone.
        mTvTipLoading.setText("加载完成");
        AnimationDrawable animationDrawable = (AnimationDrawable)mIvLoading.getDrawable();
        animationDrawable.stop();
    }

    @Override
    public void reset() {
        mTvTipLoading.setText("上拉加载");
    }
}
