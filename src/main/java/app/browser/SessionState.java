package app.browser;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.wellavan.insight.sta.data.model.WebLimitRule;

/**
 * State of the browser page: the address to load, the web limit rule, whether limiting is on, and
 * a flag flipped on every page start.
 */
public final class SessionState extends ViewModel {
    public final MutableLiveData<String> url = new MutableLiveData<>();
    public final MutableLiveData<WebLimitRule> ruleLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> enabledLive = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> toggle = new MutableLiveData<>(false);
}
