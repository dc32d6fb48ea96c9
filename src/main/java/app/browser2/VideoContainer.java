/*
 * Black full-window FrameLayout that hosts fullscreen video from BrowserChromeClient; touches its
 * children leave unhandled stop here rather than reaching the page views beneath.
 */
package app.browser2;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.wellavan.insight.sta.ui.MainActivity;

@SuppressLint("ViewConstructor")
public final class VideoContainer extends FrameLayout {

    public VideoContainer(@NonNull MainActivity context) {
        super(context);
        setBackgroundColor(context.getResources().getColor(android.R.color.black));
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // Consume every touch that reaches the container.
        return true;
    }
}
