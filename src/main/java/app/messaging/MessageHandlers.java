package app.messaging;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.LinearInterpolator;

import com.google.android.material.animation.AnimationUtils;

public abstract class MessageHandlers {

	public static final int VALUE = 0;

	static {
		LinearInterpolator interpolator = (LinearInterpolator) AnimationUtils.LINEAR_INTERPOLATOR;
		// Runs once at class load; the main-looper Handler is built but no reference to it is
		// kept.
		new Handler(Looper.getMainLooper(), new MessageCallback());
	}

}
