/*
 * Binds each RouteBean to a row of the route list: a title by position, the formatted time and
 * distance, and one text colour for all three.
 */
package com.pelmelix.map.adapter;

import android.content.Context;

import com.pelmelix.map.R;
import com.pelmelix.map.ZJXLMapBuilder;
import com.pelmelix.map.bean.RouteBean;
import com.pelmelix.map.utils.PelmelixUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 多路线（横向滑动）列表
 */
public class RouterItemAdapter extends CommonAdapter<RouteBean> {
    private Context context;

    public RouterItemAdapter(Context context, int layoutId, List<RouteBean> datas) {
        super(context, layoutId, datas);
        this.context = context;
    }

    @Override
    protected void convert(ViewHolder holder, RouteBean bean, int position) {
        // Row 0 has its own title; the rest are numbered from position + 1, so the second row
        // shows 2.
        holder.setText(R.id.tv_title, position == 0 ? "推荐线路" : "线路" + (position + 1));
        holder.setText(R.id.tv_time, PelmelixUtil.getDate((int) bean.getTime()));
        double length = bean.getLength();
        // Values under 1000 are shown in metres, otherwise divided into kilometres: 1500 is passed
        // on as 1.5.
        if (length < 1000) {
            holder.setText(R.id.tv_distance, PelmelixUtil.formatDouble(length) + "米");
        } else {
            holder.setText(R.id.tv_distance, PelmelixUtil.formatDouble(length / 1000.0) + "公里");
        }
        // 选中的线路使用主题色
        int color = context.getResources().getColor(R.color.color_333333);
        if (bean.isChecked()) {
            // A non-zero ZJXLMapBuilder.mainColorRes is used directly as the colour value;
            // otherwise the default colour resource is used.
            color = ZJXLMapBuilder.mainColorRes != 0 ? ZJXLMapBuilder.mainColorRes
                    : context.getResources().getColor(R.color.color_00C46F);
        }
        holder.setTextColor(R.id.tv_title, color);
        holder.setTextColor(R.id.tv_time, color);
        holder.setTextColor(R.id.tv_distance, color);
    }
}
