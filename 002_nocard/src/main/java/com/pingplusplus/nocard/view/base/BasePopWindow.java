package com.pingplusplus.nocard.view.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the library's popups. The constructor inflates createView(), then runs initViews and
 * setupViews on it, so a subclass constructor finds its views ready right after super(context).
 */
public abstract class BasePopWindow extends PopupWindow {

    public Context context;
    protected View contentView;

    public BasePopWindow(Context context) {
        super(context);
        this.context = context;
        contentView = createView();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        initViews(contentView);
        setupViews(contentView);
    }

    protected abstract View createView();

    protected void initViews(View view) {
    }

    protected void setupViews(View view) {
    }

    /**
     * Shows the popup at the bottom of the activity's window.
     */
    public void show() {
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void closeWindow() {
        dismiss();
    }
}
