/*
 * Main-thread handler callback that claims only message codes 0 and 1; any other code returns
 * false, letting the Handler's own handleMessage process it.
 */
package app.messaging;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import util.AbsentClass;

public final class MessageCallback implements Handler.Callback {
	
	@Override
	public boolean handleMessage(@NonNull Message msg) {
		// Messages 0 and 1 check their object and then always throw
		switch (msg.what) {
		case MessageHandlers.MSG_SHOW:
			AbsentClass.cast(msg.obj);
			throw null;
		case 1:
			AbsentClass.cast(msg.obj);
			throw null;
		default:
			return false;
		}
	}
}
