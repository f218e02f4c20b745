/*
 * Builds a top bar with a back button, a swap button and start and end address fields, and
 * forwards taps on these four controls to a RouterTitleCallBack set by the host. At inflation,
 * static flags on ZJXLMapBuilder decide whether the fields are enabled. When ZJXLMapBuilder sets a
 * main colour, it also tints the start-point icon's stroke. Later calls to setChangeAndEditEnable
 * or goneChange override this starting state. setText only fills the two fields and triggers no
 * callback.
 */
package com.pelmelix.map.view.page;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelix.map.R;
import com.pelmelix.map.ZJXLMapBuilder;
import com.pelmelix.map.utils.Utils;

/**
 * 页面顶部自定义view
 */
public class RouterTitleView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private ImageView backImage;
    private ImageView changeImage;
    private TextView beginEdit;
    private TextView endEdit;
    /**
     * Stays null until setCallBack is called, and onClick ignores every tap while it is null.
     */
    private RouterTitleCallBack callBack;
    private ImageView startPointIcon;

    public void setCallBack(RouterTitleCallBack callBack) {
        this.callBack = callBack;
    }

    public RouterTitleView(Context context) {
        super(context);
        initView(context);
    }

    public RouterTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RouterTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_router_title, this, false);
        addView(view);
        startPointIcon = view.findViewById(R.id.iv_start_point_icon);
        backImage = view.findViewById(R.id.iv_back);
        changeImage = view.findViewById(R.id.iv_change);
        beginEdit = view.findViewById(R.id.et_begin);
        endEdit = view.findViewById(R.id.et_end);
        // These flags are read once here, so changing them on ZJXLMapBuilder later does not affect
        // a view that is already built.
        beginEdit.setEnabled(ZJXLMapBuilder.editStartPointEnable);
        endEdit.setEnabled(ZJXLMapBuilder.editEndPointEnable);

        // A value of zero means no colour is configured; any other value is passed straight to
        // setStroke as a colour int. The cast requires the icon's drawable to be a
        // GradientDrawable, and the 3 dp stroke width is converted to pixels by Utils.dp2px.
        if (ZJXLMapBuilder.mainColorRes != 0) {
            GradientDrawable gradientDrawable = (GradientDrawable) startPointIcon.getDrawable();
            gradientDrawable.setStroke(Utils.dp2px(context, 3), ZJXLMapBuilder.mainColorRes);
        }

        backImage.setOnClickListener(this);
        changeImage.setOnClickListener(this);
        beginEdit.setOnClickListener(this);
        endEdit.setOnClickListener(this);
    }

    public void setText(String begin, String end) {
        beginEdit.setText(begin);
        endEdit.setText(end);
    }

    public void goneChange() {
        changeImage.setVisibility(GONE);
    }

    /**
     * One flag drives the swap button and both fields. Passing false hides the swap button and
     * disables the fields, and a disabled view does not deliver clicks to onClick.
     */
    public void setChangeAndEditEnable(boolean editable) {
        changeImage.setVisibility(editable?VISIBLE:GONE);
        beginEdit.setEnabled(editable);
        endEdit.setEnabled(editable);
    }

    @Override
    public void onClick(View v) {
        if (callBack == null) {
            return;
        }
        // Dispatch is by view id, so each of the four ids registered in initView maps to exactly
        // one callback method.
        if (v.getId() == R.id.iv_change) {
            callBack.change();
        } else if (v.getId() == R.id.iv_back) {
            callBack.back();
        } else if (v.getId() == R.id.et_begin) {
            callBack.begin();
        } else if (v.getId() == R.id.et_end) {
            callBack.end();
        }
    }

    public interface RouterTitleCallBack {
        void change();

        void back();

        void begin();

        void end();
    }

}
