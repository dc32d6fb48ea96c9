package app.messaging;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import util.AbsentClass;

import sync.SyncState;

public final class SyncMessageCallback implements Handler.Callback {

	public final SyncState target;

	public SyncMessageCallback(SyncState target) {
		this.target = target;
	}

	@Override
	public boolean handleMessage(@NonNull Message msg) {
		// Only code 0 is handled; any other code returns false so the Handler falls back to its
		// own handling.
		if (msg.what != 0)
			return false;
		AbsentClass.cast(msg.obj);
		// Under the target's lock the current value is checked, then the call always throws
		synchronized (target.lock) {
			AbsentClass.cast(target.value);
			throw null;
		}
	}
}
