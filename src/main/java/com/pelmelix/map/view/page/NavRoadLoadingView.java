/*
 * Inflates a loading layout into this RelativeLayout and starts its image spinning as soon as the
 * view is built. Overriding setVisibility ties the animation to visibility: showing the view
 * restarts it, and hiding it clears it.
 */
package com.pelmelix.map.view.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelmelix.map.R;

/**
 * 导航加载中view
 */
public class NavRoadLoadingView extends RelativeLayout {

    private Context context;
    private ImageView loadingImage;
    //加载动画
    private Animation animation;

    public NavRoadLoadingView(Context context) {
        super(context);
        initView(context);
    }

    public NavRoadLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NavRoadLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflating with attachToRoot false and then calling addView makes the inflated root the
        // single child of this layout.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_nav_road_loading, this, false);
        addView(view);
        loadingImage = view.findViewById(R.id.iv_loading);
        // The Animation instance is kept in a field so setVisibility can restart it later without
        // loading the resource again.
        animation = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        loadingImage.startAnimation(animation);
    }

    private void initData() {

    }

    /**
     * 控制view的隐藏显示,view显示时同时开启动画,隐藏时取消动画
     *
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // INVISIBLE and GONE both take the else branch, so any state other than VISIBLE stops the
        // animation.
        if (visibility == VISIBLE) {
            loadingImage.startAnimation(animation);
        } else {
            loadingImage.clearAnimation();
        }
    }
}
