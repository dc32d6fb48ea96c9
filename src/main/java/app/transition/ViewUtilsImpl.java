/*
 * Base view helpers: bounds are set through the four separate setters, and suppressing layout does
 * nothing.
 */
package app.transition;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtilsImpl {

    public void setLeftTopRightBottom(View v, int left, int top, int right, int bottom) {
        v.setLeft(left);
        v.setTop(top);
        v.setRight(right);
        v.setBottom(bottom);
    }

    public void suppressLayout(ViewGroup group, boolean suppress) {
        // ViewGroup.suppressLayout is public from API 29 on
    }
}
