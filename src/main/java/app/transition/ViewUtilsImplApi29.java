package app.transition;

import android.view.View;

public class ViewUtilsImplApi29 extends ViewUtilsImplApi23 {

    @Override
    public void setLeftTopRightBottom(View v, int left, int top, int right, int bottom) {
        v.setLeftTopRightBottom(left, top, right, bottom);
    }
}
