/*
 * Replaces both base helpers with the single-call bounds setter and a real
 * ViewGroup.suppressLayout call.
 */
package app.transition;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtilsImplApi29 extends ViewUtilsImplApi23 {

    @Override
    public void setLeftTopRightBottom(View v, int left, int top, int right, int bottom) {
        v.setLeftTopRightBottom(left, top, right, bottom);
    }

    @Override
    public void suppressLayout(ViewGroup group, boolean suppress) {
        group.suppressLayout(suppress);
    }
}
