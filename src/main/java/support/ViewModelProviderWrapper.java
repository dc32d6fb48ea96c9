package support;

import com.wellavan.insight.sta.ui.MainActivity;

/**
 * Holds MainActivity's server receiver; receiver stays null unless the local server is used.
 */
public final class ViewModelProviderWrapper {
    public MainActivity activity;
    public Object receiver;
}
