/*
 * Shows a chosen place's name and address with two actions, navigate and route, and forwards taps
 * on them to a listener the caller sets. The theme color and the navigation tip icon are read from
 * ZJXLMapBuilder's static fields once, at construction. Changing those fields later does not
 * restyle views that already exist.
 */
package com.pelmelix.map.view.page;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelix.map.R;
import com.pelmelix.map.ZJXLMapBuilder;
import com.pelmelix.map.utils.Utils;

public class BottomRouterDefalutView extends LinearLayout implements View.OnClickListener {
    private Context context;
    /**
     * Stays null until setSearchResultClickListener is called, and taps are ignored until then.
     */
    private SearchResultClickListener listener;
    private TextView nameText;
    private TextView addressText;
    private LinearLayout navLayout;
    private LinearLayout routerLayout;
    private ImageView navTipIcon;
    private TextView navText;

    public void setSearchResultClickListener(SearchResultClickListener listener) {
        this.listener = listener;
    }

    public BottomRouterDefalutView(Context context) {
        super(context);

        initView(context);
    }

    public BottomRouterDefalutView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public BottomRouterDefalutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflated without attaching and then added, so the inflated LinearLayout is this view's
        // single child.
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_search_result, this, false);
        addView(view);

        nameText = view.findViewById(R.id.tv_name);
        addressText = view.findViewById(R.id.tv_address);
        navLayout = view.findViewById(R.id.ll_nav);
        routerLayout = view.findViewById(R.id.ll_router);
        navTipIcon = view.findViewById(R.id.iv_nav_tip);
        navText = view.findViewById(R.id.tv_search_nav);

        navLayout.setOnClickListener(this);
        routerLayout.setOnClickListener(this);

        // A zero mainColorRes means no theme color, and the layout's own colors stay. Otherwise
        // the route button's background must be a GradientDrawable for the cast; its fill and 1 dp
        // stroke both take the theme color.
        if (ZJXLMapBuilder.mainColorRes != 0) {
            navText.setTextColor(ZJXLMapBuilder.mainColorRes);

            GradientDrawable routerDrawable = (GradientDrawable) routerLayout.getBackground();
            routerDrawable.setColor(ZJXLMapBuilder.mainColorRes);
            routerDrawable.setStroke(Utils.dp2px(context, 1), ZJXLMapBuilder.mainColorRes);
        }

        // The icon from the layout stays unless the builder supplies one.
        if (ZJXLMapBuilder.navTipIcon != null) {
            navTipIcon.setImageDrawable(ZJXLMapBuilder.navTipIcon);
        }
    }

    public void setData(String name, String address) {
        // A null or empty address hides the address line rather than leaving a blank row.
        addressText.setVisibility(TextUtils.isEmpty(address) ? GONE : VISIBLE);
        nameText.setText(name);
        addressText.setText(address);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // The handler matches on view id, so each tap calls at most one of the two listener
        // methods.
        if (v.getId() == R.id.ll_nav) {
            listener.clickNav();
        }
        if (v.getId() == R.id.ll_router) {
            listener.clickRouter();
        }
    }

    public interface SearchResultClickListener {
        void clickNav();

        void clickRouter();
    }
}
