package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Stand-in for Android Simple Tooltip (io.github.douglasjunior.androidSimpleTooltip), which is not
 * served here. Only what the app calls: the Builder inflates the content layout at build() time
 * (so callers can look up its views before show), and show() places it in a PopupWindow beside
 * the anchor: left of it for Gravity.START, right for Gravity.END, below otherwise. No arrow is
 * drawn, so arrowColor is accepted and unused. Being focusable, the popup is also modal.
 */
public class SimpleTooltip {

    private final PopupWindow popup;
    private final View anchor;
    private final View content;
    private final int gravity;

    private SimpleTooltip(Builder b) {
        anchor = b.anchor;
        gravity = b.gravity;
        content = LayoutInflater.from(b.context).inflate(b.layoutRes, null);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, b.focusable || b.modal);
        // A background is what lets a PopupWindow see touches outside its content.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(b.dismissOnOutsideTouch);
        if (b.dismissOnInsideTouch) {
            content.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismiss();
                    return false;
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) content.findViewById(id);
    }

    public void show() {
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = content.getMeasuredWidth();
        int h = content.getMeasuredHeight();
        int y = loc[1] + anchor.getHeight() / 2 - h / 2;
        if (gravity == Gravity.START || gravity == Gravity.LEFT) {
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, loc[0] - w, y);
        } else if (gravity == Gravity.END || gravity == Gravity.RIGHT) {
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, loc[0] + anchor.getWidth(), y);
        } else {
            popup.showAsDropDown(anchor);
        }
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private int gravity = Gravity.BOTTOM;
        private int layoutRes;
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;
        private boolean modal;
        private boolean focusable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismiss) {
            this.dismissOnOutsideTouch = dismiss;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismiss) {
            this.dismissOnInsideTouch = dismiss;
            return this;
        }

        public Builder modal(boolean modal) {
            this.modal = modal;
            return this;
        }

        public Builder arrowColor(int color) {
            return this;
        }

        public Builder contentView(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder focusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
