/*
 * Shows one navigation step as a distance, a road name, a verb label and a direction icon. The
 * layout is inflated in the constructor, and updateInfo fills these from three strings. The
 * iconType code drives both the label and the icon, so one call updates the whole step.
 */
package com.pelmelix.map.view.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelix.map.R;

/**
 * 导航道路状态view
 */
public class NavRoadStatusView extends LinearLayout {

    private Context context;
    private ImageView directionImage;
    private TextView disText;
    private TextView roadText;
    private TextView arrivedText;

    public NavRoadStatusView(Context context) {
        super(context);
        initView(context);
    }

    public NavRoadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NavRoadStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LinearLayout view= (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_nav_road_status,this,false);
        addView(view);
        directionImage = view.findViewById(R.id.iv_direction);
        disText = view.findViewById(R.id.tv_road_distance);
        roadText = view.findViewById(R.id.tv_road_name);
        arrivedText = view.findViewById(R.id.arrived_text);
    }

    /**
     * dis and road are shown exactly as passed, with no formatting. iconType is compared through
     * equals on string literals, so a null iconType is accepted and takes the non-"E" paths.
     */
    public void updateInfo(String dis, String road, String iconType) {
        disText.setText(dis);
        roadText.setText(road);
        // Only "E" gets the 到达 text. Every other value, including null or an unknown code, gets
        // 进入.
        if ("E".equals(iconType)) {
            arrivedText.setText("到达");
        } else {
            arrivedText.setText("进入");
        }
        // A code other than R, L, U or E leaves the image unchanged, so the previous step's icon
        // stays on screen.
        if ("R".equals(iconType)) {
            directionImage.setImageResource(R.drawable.nav_right);
        } else if ("L".equals(iconType)) {
            directionImage.setImageResource(R.drawable.nav_left);
        } else if ("U".equals(iconType)) {
            directionImage.setImageResource(R.drawable.nav_turn_fill);
        } else if ("E".equals(iconType)) {
            directionImage.setImageResource(R.drawable.nav_end);
        }
    }
}
