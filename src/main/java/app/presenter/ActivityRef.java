package app.presenter;

/**
 * The view side of MainPresenter. MainActivity is the only one.
 */
public interface ActivityRef {
}
