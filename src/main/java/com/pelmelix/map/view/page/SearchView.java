/*
 * Provides a search bar that reports queries from its text field to a SearchCallBack in two ways.
 * Tapping the search label sends the current text at once. Typing sends the text through
 * SearchHandler after a 300 ms pause: each change cancels the pending message and posts a new
 * delayed one, so only text left unchanged for the full interval reaches searchRealTime. Clearing
 * the field cancels the pending message and sends nothing. setSearchCallBack also updates the
 * handler, so the callback can be set at any time after construction.
 */
package com.pelmelix.map.view.page;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelix.map.R;
import com.pelmelix.map.ZJXLMapBuilder;
import com.pelmelix.map.utils.PelmelixUtil;

import java.lang.ref.WeakReference;

/**
 * 自定义搜索view
 */
public class SearchView extends LinearLayout {

    /**
     * Debounce delay in milliseconds, passed to sendMessageDelayed.
     */
    private static final int INTERVAL = 300;
    private static final int SEARCH_WHAT = 1;
    private EditText searchEdit;
    private SearchHandler handler;
    private SearchCallBack callBack;

    /**
     * The handler keeps its own reference to the callback, so it must be updated here too;
     * otherwise realtime results would still go to the old callback.
     */
    public void setSearchCallBack(SearchCallBack callBack) {
        this.callBack = callBack;
        if (handler != null) {
            handler.setSearchCallBack(callBack);
        }
    }

    public SearchView(Context context) {
        super(context);
        initView(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_search, this, false);
        addView(view);
        searchEdit = view.findViewById(R.id.et_search);
        searchEdit.setHint("请输入地址搜索");
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        PelmelixUtil.showKeyboard(context, this);
        view.findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.leftClick();
                }
            }
        });
        if (ZJXLMapBuilder.mainColorRes != 0) {
            TextView textView = view.findViewById(R.id.tv_search);
            textView.setTextColor(ZJXLMapBuilder.mainColorRes);
        }
        view.findViewById(R.id.tv_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = searchEdit.getText().toString();
                // An empty field produces no searchClick call. Whitespace-only text is not empty
                // and is still sent.
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                if (callBack != null) {
                    callBack.searchClick(result);
                }
            }
        });
        view.findViewById(R.id.iv_cancle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text goes through the TextWatcher below, which removes any pending
                // realtime search.
                searchEdit.setText("");
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String result = s.toString();
                // Empty text removes the pending message without posting a new one, so
                // searchRealTime is never called with an empty string.
                if (TextUtils.isEmpty(result)) {
                    handler.removeMessages(SEARCH_WHAT);
                    return;
                }
                if (handler.hasMessages(SEARCH_WHAT)) {
                    handler.removeMessages(SEARCH_WHAT);
                }
                // Example: typing "a" at 0 ms and "ab" at 100 ms removes the "a" message and posts
                // "ab". That message fires at 400 ms unless more typing follows.
                Message message = new Message();
                message.what = SEARCH_WHAT;
                message.obj = result;
                handler.sendMessageDelayed(message, INTERVAL);
            }
        });
        // Built with no Looper argument, so it uses the looper of the thread running the
        // constructor. The watcher above only uses it when the text changes, which happens after
        // this assignment.
        handler = new SearchHandler(context, callBack);
    }

    /**
     * Holds the Context only through a WeakReference, and checks it before each delivery.
     */
    private static class SearchHandler extends Handler {

        private WeakReference<Context> reference;
        private SearchCallBack searchCallBack;

        public SearchHandler(Context context, SearchCallBack callBack) {
            reference = new WeakReference<>(context);
            this.searchCallBack = callBack;
        }

        public void setSearchCallBack(SearchCallBack callBack) {
            this.searchCallBack = callBack;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the Context has been garbage-collected are dropped.
            if (reference.get() == null) {
                return;
            }
            if (msg.what == SEARCH_WHAT) {
                if (searchCallBack != null) {
                    searchCallBack.searchRealTime((String) msg.obj);
                }
            }
        }
    }

    public interface SearchCallBack {
        void leftClick();

        void searchClick(String content);

        void searchRealTime(String content);

    }

}
