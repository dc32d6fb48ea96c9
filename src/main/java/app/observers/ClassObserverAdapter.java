/*
 * One Observer class serves several observers, told apart by kind, and only kind 2 acts here by
 * filling a BlankScreenDialogFragment from a BlankScreen. The message is set at once. The image,
 * when it is asked for and has a URL, is fetched on a new thread and posted back to the image
 * view.
 */
package app.observers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;

import com.wellavan.insight.sta.data.model.BlankScreen;

import java.io.InputStream;
import java.net.URL;

import app.browser2.BlankScreenDialogFragment;
import util.Logger;

/**
 * Observer whose kind fixes the target's type: 2 shows a BlankScreen in a BlankScreenDialogFragment.
 */
public final class ClassObserverAdapter implements Observer {
    public final int kind;
    public final Object target;

    public ClassObserverAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged(Object value) {
        // Any other kind returns before the casts, so its value and target are never cast.
        if (kind != 2) {
            return;
        }
        BlankScreen screen = (BlankScreen) value;
        final BlankScreenDialogFragment fragment = (BlankScreenDialogFragment) target;
        fragment.blankMessage.setText(screen.message);
        // The image is loaded off the UI thread; without one the image view is hidden.
        if (screen.displayBlankScreenImage && !TextUtils.isEmpty(screen.imageUrl)) {
            final String imageUrl = screen.imageUrl;
            new Thread(() -> {
                try (InputStream in = new URL(imageUrl).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // post runs the bitmap update on the UI thread, which owns the view.
                    fragment.blankImage.post(() -> {
                        fragment.blankImage.setImageBitmap(bitmap);
                        fragment.blankImage.setVisibility(View.VISIBLE);
                    });
                } catch (Exception e) {
                    // A failed fetch is only logged, and the image view keeps whatever visibility
                    // it had before.
                    Logger.error("BlankScreen", "image: " + e.getMessage(), e);
                }
            }).start();
        } else {
            fragment.blankImage.setVisibility(View.GONE);
        }
    }
}
