/*
 * Backs an AdapterView list of POI search results. notify swaps in a new result list and refreshes
 * the list, and getView binds each row's name and address. A tap on a row's arrive view reports
 * that row's position through ArriveToCallBack, and the caller maps the position back to a bean
 * with getItem. The callback is optional and may be set before or after data arrives.
 */
package com.pelmelix.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmelix.map.R;
import com.pelmelix.map.bean.PoiKeyWordBean;

import java.util.ArrayList;
import java.util.List;

/**
 * poi搜索结果列表
 */
public class SearchAdapter extends BaseAdapter {
    private Context context;
    /**
     * Owned by the adapter: notify copies the given items into it, so edits to the caller's list
     * are not seen until notify runs again.
     */
    private List<PoiKeyWordBean> list = new ArrayList<>();
    private ArriveToCallBack arriveToCallBack;

    public SearchAdapter(Context context) {
        this.context = context;
    }

    /**
     * 替换数据并刷新
     */
    public void notify(List<PoiKeyWordBean> data) {
        list.clear();
        // A null list leaves the adapter empty rather than throwing.
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setArriveToCallBack(ArriveToCallBack arriveToCallBack) {
        this.arriveToCallBack = arriveToCallBack;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PoiKeyWordBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever notify reorders or replaces items.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and then recycled; the ViewHolder kept in the tag saves repeated
        // findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
            holder = new ViewHolder();
            holder.nameText = convertView.findViewById(R.id.tv_name);
            holder.addressText = convertView.findViewById(R.id.tv_address);
            holder.arriveView = convertView.findViewById(R.id.tv_arrive);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PoiKeyWordBean bean = list.get(position);
        holder.nameText.setText(bean.getName());
        holder.addressText.setText(bean.getAddress());
        // The listener is set on every bind because a recycled row may now show a different
        // position.
        holder.arriveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, a tap does nothing.
                if (arriveToCallBack != null) {
                    arriveToCallBack.arriveTo(position);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView nameText;
        TextView addressText;
        View arriveView;
    }

    /**
     * 点击"到这去"
     */
    public interface ArriveToCallBack {
        void arriveTo(int position);
    }
}
