/*
 * Wraps a PopupWindow with null-guarded helpers that show it below an anchor, at an offset,
 * centred or at the bottom of the screen, and that set its size and background. popupWindow and
 * view are protected and are not created here, so they must be assigned before use. The show,
 * dismiss, isShowing and height helpers do nothing while popupWindow is null, whereas setWidth and
 * setPopBackground dereference it directly. Every show helper except showAtCenter skips the call
 * when the popup is already showing.
 */
package com.selvavio.andr.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

public class BasePopupWindow {
    protected LayoutInflater inflater;
    protected PopupWindow popupWindow;
    protected View view;
    protected Context context;

    public BasePopupWindow(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setWidth(int width) {
        this.popupWindow.setWidth(width);
    }

    public void show(View anchor, int xoff, int yoff) {
        if (anchor == null || popupWindow == null) {
            return;
        }
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchor, xoff, yoff);
        }
    }

    public void show(View anchor){
        if (anchor == null || popupWindow == null) {
            return;
        }
        if (!popupWindow.isShowing()) {
            // From API 24 (N) the popup is placed by absolute screen position, with x at 0 and y
            // at the anchor's top plus its height. For example, an anchor at y 200 with height 48
            // puts the popup at y 248. Older versions use showAsDropDown instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                popupWindow.showAsDropDown(anchor);
            }else {
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] + anchor.getHeight());
            }

        }
    }

    public void showAtLocation(View anchor, int xoff, int yoff) {
        if (anchor == null || popupWindow == null) {
            return;
        }
        if (!popupWindow.isShowing()) {
            // With CENTER_HORIZONTAL, xoff shifts the popup from the horizontal centre of the
            // anchor's window instead of from its left edge.
            popupWindow.showAtLocation(anchor, Gravity.CENTER_HORIZONTAL, xoff, yoff);
        }
    }

    public void showAtCenter(FragmentActivity context) {
        if (this.popupWindow == null) return;
        // Unlike the other show methods, this one does not check isShowing first.
        popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void showAtBottom() {
        if (popupWindow == null) {
            return;
        }
        if (!popupWindow.isShowing()) {
            // Uses the activity's decor view as the parent when context is an Activity, otherwise
            // this popup's own content view, so view must already be set.
            View parent = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : view;
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    public void setPopHeight(int height) {
        if (popupWindow != null) {
            this.popupWindow.setHeight(height);
        }
    }

    public void setPopBackground(int resId) {
        // Needs both view and popupWindow to be set. The popup's own background becomes
        // transparent, so only the resource set on view is drawn.
        this.view.setBackgroundResource(resId);
        this.popupWindow.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
    }

    /**
     * Non-static inner class, so creating an Item requires an enclosing BasePopupWindow instance.
     */
    public class Item {
        private String id;
        private String name;

        public Item(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
