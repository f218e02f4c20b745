/*
 * Shows the bottom panel for computed routes and starts navigation toward the selected one.
 * display picks a layout by route count: one route gets a summary with its own button, two get a
 * pair of selectable cards, and more get a horizontal RecyclerView. Choosing a route re-parses its
 * bindPoints into the start position and end coordinates that both navigate buttons read, then
 * reports the route through CheckRouterCallBack. The caller supplies the vehicle number, user id,
 * key id, token and optionally points through setters. These values are passed to the statistics
 * event and to Router.startNav when navigation starts.
 */
package com.pelmelix.map.view.page;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.pelmelix.map.R;
import com.pelmelix.map.ZJXLMapBuilder;
import com.pelmelix.map.adapter.RouterItemAdapter;
import com.pelmelix.map.bean.EventData;
import com.pelmelix.map.bean.RouteBean;
import com.pelmelix.map.utils.Router;
import com.pelmelix.map.utils.PelmelixUtil;
import com.pelmelix.map.utils.ToastUtils;
import com.pelmelix.map.utils.Utils;
import com.pelmelix.statistics.library.StatisticHelper;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class BottomRouterDetailsView extends LinearLayout {
    private Context context;
    private Button navBtn;
    private Button oneLineNavBtn;
    private TextView timeText;
    private TextView distanceText;
    private View splitLine;
    private RecyclerView hListView;
    private RelativeLayout oneLayout;
    private LinearLayout twoLayout;
    private double endLon;
    private double endLat;
    /**
     * Current position stored as {lat, lon}. initPoints builds it in that order, and the click
     * handlers read index 0 as lat and 1 as lon.
     */
    private double[] myPosition;
    /**
     * Semicolon-separated "lon,lat" pairs for the selected route, start first and then end. The
     * raw string is also handed to Router.startNav.
     */
    private String bindPoints;
    private String vehicleNo;
    private String userId;
    private String keyId;
    private String token;
    private CheckRouterCallBack callBack;

    LinearLayout firstLayout;
    LinearLayout secondLayout;

    TextView firstTitleText;
    TextView firstTimeText;
    TextView firstDisText;
    TextView secondTitleText;
    TextView secondTimeText;
    TextView secondDisText;

    /**
     * Set by field initialisation, which runs before initView in the constructor body, so
     * checkFirst can use it during construction.
     */
    Resources res = getResources();

    public BottomRouterDetailsView(Context context) {
        super(context);

        initView(context);
    }

    public BottomRouterDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public BottomRouterDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_router_bottom, this, false);
        addView(view);

        navBtn = view.findViewById(R.id.btn_nav);
        oneLineNavBtn = view.findViewById(R.id.one_line_nav_btn);
        timeText = view.findViewById(R.id.tv_time);
        distanceText = view.findViewById(R.id.tv_distance);
        splitLine = view.findViewById(R.id.split_line);
        hListView = view.findViewById(R.id.hlv);
        oneLayout = view.findViewById(R.id.ll_1);
        twoLayout = view.findViewById(R.id.ll_2);

        // A zero value means no theme color. Otherwise both button backgrounds are cast to
        // GradientDrawable and get the theme fill and a 1 dp stroke of the same color.
        if (ZJXLMapBuilder.mainColorRes != 0) {
            GradientDrawable navBtnDrawable = (GradientDrawable) navBtn.getBackground();
            navBtnDrawable.setColor(ZJXLMapBuilder.mainColorRes);
            navBtnDrawable.setStroke(Utils.dp2px(context, 1), ZJXLMapBuilder.mainColorRes);

            GradientDrawable oneLineLayoutDrawable = (GradientDrawable) oneLineNavBtn.getBackground();
            oneLineLayoutDrawable.setColor(ZJXLMapBuilder.mainColorRes);
            oneLineLayoutDrawable.setStroke(Utils.dp2px(context, 1), ZJXLMapBuilder.mainColorRes);
        }

        initTwoRouteView(view);

        navBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation is refused when the start equals the end exactly. The check relies on
                // myPosition having been set by setPoints or by a display call.
                double lat = myPosition[0];
                double lon = myPosition[1];
                if (lat == endLat && lon == endLon) {
                    ToastUtils.show(context, "终点不能为当前位置");
                    return;
                }
                // A click event carrying the user, vehicle and start position is logged as JSON
                // before navigation starts.
                EventData data = new EventData();
                data.setUserID(userId);
                data.setVno(vehicleNo);
                data.setLat(myPosition[0]);
                data.setLon(myPosition[1]);
                StatisticHelper.getInstance().onEvent("navRoute", JSON.toJSONString(data), StatisticHelper.EVENT_TYPE_CLICK);

                Router.startNav(context, endLat, endLon, bindPoints, vehicleNo,
                        userId, keyId, token);
            }
        });

        // Runs the same check, event and navigation as navBtn, which is hidden in the single-route
        // layout.
        oneLineNavBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                double lat = myPosition[0];
                double lon = myPosition[1];
                if (lat == endLat && lon == endLon) {
                    ToastUtils.show(context, "终点不能为当前位置");
                    return;
                }
                EventData data = new EventData();
                data.setUserID(userId);
                data.setVno(vehicleNo);
                data.setLat(myPosition[0]);
                data.setLon(myPosition[1]);
                StatisticHelper.getInstance().onEvent("navRoute", JSON.toJSONString(data), StatisticHelper.EVENT_TYPE_CLICK);

                Router.startNav(context, endLat, endLon, bindPoints, vehicleNo,
                        userId, keyId, token);
            }
        });
    }

    /**
     * Sets start and end for routes that have no bindPoints. Any later display or selection of a
     * route with non-empty bindPoints overwrites these values.
     */
    public void setPoints(double endLat, double endLon, double[] myPosition) {
        this.endLat = endLat;
        this.endLon = endLon;
        this.myPosition = myPosition;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Both cards use the same child ids, so each card's views are looked up inside its own
     * container.
     */
    private void initTwoRouteView(View view) {
        firstLayout = view.findViewById(R.id.ll_first);
        secondLayout = view.findViewById(R.id.ll_second);

        firstTimeText = firstLayout.findViewById(R.id.tv_time);
        firstDisText = firstLayout.findViewById(R.id.tv_distance);
        firstTitleText = firstLayout.findViewById(R.id.tv_title);

        secondTimeText = secondLayout.findViewById(R.id.tv_time);
        secondDisText = secondLayout.findViewById(R.id.tv_distance);
        secondTitleText = secondLayout.findViewById(R.id.tv_title);

        // When a route background color is configured, it recolors both cards' GradientDrawable
        // backgrounds.
        if (ZJXLMapBuilder.routeLineBgColorRes != 0) {
            ((GradientDrawable) firstLayout.getBackground()).setColor(ZJXLMapBuilder.routeLineBgColorRes);
            ((GradientDrawable) secondLayout.getBackground()).setColor(ZJXLMapBuilder.routeLineBgColorRes);
        }

        checkFirst();
    }

    /**
     * Highlights the first card. The default green is applied first and replaced by the theme
     * color when one is set, and the second card falls back to the neutral text color.
     */
    private void checkFirst() {
        firstTitleText.setTextColor(res.getColor(R.color.color_00C46F));
        firstDisText.setTextColor(res.getColor(R.color.color_00C46F));
        firstTimeText.setTextColor(res.getColor(R.color.color_00C46F));

        if (ZJXLMapBuilder.mainColorRes != 0) {
            firstTitleText.setTextColor(ZJXLMapBuilder.mainColorRes);
            firstDisText.setTextColor(ZJXLMapBuilder.mainColorRes);
            firstTimeText.setTextColor(ZJXLMapBuilder.mainColorRes);
        }

        secondTimeText.setTextColor(res.getColor(R.color.color_333333));
        secondDisText.setTextColor(res.getColor(R.color.color_333333));
        secondTitleText.setTextColor(res.getColor(R.color.color_333333));
    }

    /**
     * Does the same as checkFirst, but highlights the second card.
     */
    private void checkSecond() {
        firstTitleText.setTextColor(res.getColor(R.color.color_333333));
        firstDisText.setTextColor(res.getColor(R.color.color_333333));
        firstTimeText.setTextColor(res.getColor(R.color.color_333333));

        secondTimeText.setTextColor(res.getColor(R.color.color_00C46F));
        secondDisText.setTextColor(res.getColor(R.color.color_00C46F));
        secondTitleText.setTextColor(res.getColor(R.color.color_00C46F));

        if (ZJXLMapBuilder.mainColorRes != 0) {
            secondTimeText.setTextColor(ZJXLMapBuilder.mainColorRes);
            secondDisText.setTextColor(ZJXLMapBuilder.mainColorRes);
            secondTitleText.setTextColor(ZJXLMapBuilder.mainColorRes);
        }
    }

    /**
     * callBack is stored before branching so the selection handlers of every layout can use it.
     * Sizes 1 and 2 get dedicated layouts, and any other size goes to the list layout.
     */
    public void display(final List<RouteBean> list, CheckRouterCallBack callBack) {
        this.callBack = callBack;
        int size = list.size();
        if (size == 1) {
            displayOneRoute(list);
            return;
        }
        if (size == 2) {
            displayTwoRoute(list);
            return;
        }
        displayMoreRoute(list);
    }

    /**
     * For example, "120.1,30.2;121.3,31.4" gives myPosition {30.2, 120.1}, endLon 121.3 and endLat
     * 31.4. Only the first two pairs are read. Null or empty input replaces bindPoints but keeps
     * the earlier points.
     */
    private void initPoints(String bindPoints) {
        this.bindPoints = bindPoints;
        if (TextUtils.isEmpty(bindPoints)) {
            return;
        }
        String[] split = bindPoints.split(";");
        double lon = Double.parseDouble(split[0].split(",")[0]);
        double lat = Double.parseDouble(split[0].split(",")[1]);
        endLon = Double.parseDouble(split[1].split(",")[0]);
        endLat = Double.parseDouble(split[1].split(",")[1]);
        myPosition = new double[]{lat, lon};
    }

    /**
     * The single layout hides navBtn and the split line, and this route's points become the
     * navigation target.
     */
    private void displayOneRoute(List<RouteBean> list) {
        oneLayout.setVisibility(VISIBLE);
        twoLayout.setVisibility(GONE);
        hListView.setVisibility(GONE);
        splitLine.setVisibility(GONE);
        navBtn.setVisibility(GONE);

        RouteBean bean1 = list.get(0);
        initPoints(bean1.getBindPoints());
        setText(timeText, distanceText, bean1);
    }

    private void displayTwoRoute(final List<RouteBean> list) {
        oneLayout.setVisibility(GONE);
        twoLayout.setVisibility(VISIBLE);
        hListView.setVisibility(GONE);
        splitLine.setVisibility(VISIBLE);
        navBtn.setVisibility(VISIBLE);

        final RouteBean bean1 = list.get(0);
        final RouteBean bean2 = list.get(1);
        setText(firstTimeText, firstDisText, bean1);
        setText(secondTimeText, secondDisText, bean2);

        // The first route is labelled as recommended and selected by default, so the highlight and
        // the loaded points match it.
        firstTitleText.setText("推荐线路");
        secondTitleText.setText("线路2");
        checkFirst();
        initPoints(bean1.getBindPoints());

        // Each card re-highlights itself, switches the navigation points to its route and reports
        // the choice.
        firstLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFirst();
                initPoints(bean1.getBindPoints());
                if (callBack != null) {
                    callBack.checkRoute(bean1);
                }
            }
        });

        secondLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSecond();
                initPoints(bean2.getBindPoints());
                if (callBack != null) {
                    callBack.checkRoute(bean2);
                }
            }
        });
    }

    private void displayMoreRoute(final List<RouteBean> list) {
        oneLayout.setVisibility(GONE);
        twoLayout.setVisibility(GONE);
        hListView.setVisibility(VISIBLE);
        splitLine.setVisibility(VISIBLE);
        navBtn.setVisibility(VISIBLE);

        // The horizontal layout manager is set before the adapter is attached.
        horListView();

        // The first route is marked checked and its points are loaded, so it stays the navigation
        // target until another item is tapped.
        defaultDisplay(list);

        final RouterItemAdapter adapter = new RouterItemAdapter(context, R.layout.view_router_item, list);
        hListView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                // Exactly one route ends up checked: the tapped one is set and reported, all
                // others are cleared, and then the whole list is redrawn.
                for (int i = 0; i < list.size(); i++) {
                    RouteBean routeBean = list.get(i);
                    if (position == i) {
                        routeBean.setChecked(true);
                        initPoints(routeBean.getBindPoints());
                        if (callBack != null) {
                            callBack.checkRoute(routeBean);
                        }
                    } else {
                        routeBean.setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {

                // Returning false leaves long clicks unconsumed.
                return false;
            }
        });
    }

    private void defaultDisplay(List<RouteBean> list) {
        RouteBean bean1 = list.get(0);
        bean1.setChecked(true);
        initPoints(bean1.getBindPoints());
    }

    // 多路线（横向滑动）
    protected void horListView() {
        // reverseLayout false keeps the first route at the start edge.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        hListView.setLayoutManager(linearLayoutManager);
        hListView.setItemAnimator(new DefaultItemAnimator());
    }

    private void setText(TextView timeText, TextView distanceText, RouteBean bean) {
        double length = bean.getLength();
        // The time is truncated to an int before formatting.
        timeText.setText(PelmelixUtil.getDate((int) bean.getTime()));
        // Lengths under 1000 are shown in meters; otherwise they are divided by 1000 and shown in
        // kilometers. For example, 850 is shown as meters and 2350 becomes 2.35 kilometers.
        if (length < 1000) {
            distanceText.setText(PelmelixUtil.formatDouble(length) + "米");
        } else {
            distanceText.setText(PelmelixUtil.formatDouble(length / 1000.0) + "公里");
        }
    }

    /**
     * Called with the route the user picks in the two-card or list layout. The single-route layout
     * never calls it.
     */
    public interface CheckRouterCallBack {
        void checkRoute(RouteBean bean);
    }
}
