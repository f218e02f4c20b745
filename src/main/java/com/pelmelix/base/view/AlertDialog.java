/*
 * Builds and shows a fixed-layout, non-cancelable two-button alert: the Builder constructor
 * creates and displays the dialog at once and wires both buttons, and setters only store values.
 * build() then pushes those values onto the looked-up views and shows the dialog again. Each
 * button click goes to the optional DialogClickListner and then dismisses the dialog.
 */
package com.pelmelix.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelmelix.map.R;

public class AlertDialog {
    /**
     * Holds both the pending settings and the live dialog with its views, so build() must run on
     * the same instance that the constructor set up.
     */
    public static class Builder{
        private String title;
        private String content;
        private String leftContent;
        private String rightContent;
        /**
         * Read when a button is clicked, not when the handler is attached, so a listener set after
         * construction still receives clicks.
         */
        private DialogClickListner clickListner;
        private Context context;
        private android.app.AlertDialog dialog;
        private Button rightBtn;
        private Button leftBtn;
        private TextView titleText;
        private TextView contentText;
        /**
         * Defaults to true, so the left button stays visible unless setShowLeft(false) is called
         * before build().
         */
        private boolean showLeft=true;
        /**
         * Holds a color resource id, not a color value; 0 means unset and leaves the layout's
         * color.
         */
        private int leftTextColor;
        private int rightTextColor;
        public Builder(Context context){
            // With a null context nothing is created, and the dialog and view fields stay null.
            if(context!=null){
                this.context=context;
                dialog = new android.app.AlertDialog.Builder(context)
                        .create();
                // Touching outside and pressing back both do nothing, so the dialog closes only
                // through the two buttons or dismiss().
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                Window window = dialog.getWindow();
                // The content view is installed after show(), and the four views below are looked
                // up from that layout in the dialog's window.
                window.setContentView(R.layout.dialog_alert);
                window.setGravity(Gravity.CENTER_HORIZONTAL);
                rightBtn=window.findViewById(R.id.btn_ok);
                leftBtn=window.findViewById(R.id.btn_cancel);
                titleText=window.findViewById(R.id.dialog_custom_title);
                contentText=window.findViewById(R.id.dialog_custom_content);
                rightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback runs before dismiss(), so the dialog is still showing while
                        // the listener handles the click.
                        if(clickListner!=null){
                            clickListner.onRightClick();
                        }
                        dialog.dismiss();
                    }
                });
                leftBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(clickListner!=null){
                            clickListner.onLeftClick();
                        }
                        dialog.dismiss();
                    }
                });
            }
        }
        public Builder setTitle(String title){
            this.title=title;
            return this;
        }
        public Builder setClickListner(DialogClickListner clickListner){
            this.clickListner=clickListner;
            return this;
        }
        public Builder setContent(String content){
            this.content=content;
            return this;
        }
        public Builder setRightContent(String rightContent){
            this.rightContent=rightContent;
            return this;
        }
        public Builder setLeftContent(String leftContent){
            this.leftContent=leftContent;
            return this;
        }
        public Builder setShowLeft(boolean showLeft){
            this.showLeft=showLeft;
            return this;
        }
        public Builder setLeftTextColor(int leftTextColor){
            this.leftTextColor=leftTextColor;
            return this;
        }
        public Builder setRightTextColor(int rightTextColor){
            this.rightTextColor=rightTextColor;
            return this;
        }
        /**
         * Returns the builder for chaining and does nothing if the constructor got a null context.
         */
        public Builder dismiss(){
            if(dialog!=null)
                dialog.dismiss();
            return this;
        }
        public Builder build(){
            // A null or empty title hides the title view entirely rather than leaving a blank
            // line; content follows the same rule.
            if(!TextUtils.isEmpty(title)){
                titleText.setText(title);
            }else {
                titleText.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(content)){
                contentText.setText(content);
            }else{
                contentText.setVisibility(View.GONE);
            }
            // Empty button texts leave the layout's default labels in place.
            if(!TextUtils.isEmpty(leftContent)){
                leftBtn.setText(leftContent);
            }
            if(!TextUtils.isEmpty(rightContent)){
                rightBtn.setText(rightContent);
            }
            if(!showLeft){
                leftBtn.setVisibility(View.GONE);
            }
            if(leftTextColor!=0){
                // Resolves the stored resource id to a color through the context's resources, e.g.
                // an id from R.color becomes the actual ARGB value.
                leftBtn.setTextColor(context.getResources().getColor(leftTextColor));
            }
            if(rightTextColor!=0){
                rightBtn.setTextColor(context.getResources().getColor(rightTextColor));
            }
            if(dialog!=null){
                // The dialog is already showing from the constructor, so this mainly brings it
                // back if it was dismissed before build().
                dialog.show();
            }
            return this;
        }
    }

    public interface DialogClickListner{
        void onLeftClick();
        void onRightClick();
    }
}
