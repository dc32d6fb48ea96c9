package sync;

/** A current value, read and written under lock. */
public final class SyncState {

	public final Object lock = new Object();

	public Object value;
}
