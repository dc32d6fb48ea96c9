/*
 * Initializing this class builds a main-looper Handler routed through MessageCallback.
 */
package app.messaging;

import android.os.Handler;
import android.os.Looper;

public abstract class MessageHandlers {

	public static final int MSG_SHOW = 0;

	static {
		new Handler(Looper.getMainLooper(), new MessageCallback());
	}

}
