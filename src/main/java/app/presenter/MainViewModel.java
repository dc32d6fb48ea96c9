/*
 * Holds main-screen state as LiveData, which the activity observes and MainPresenter writes. The
 * nullable models are attached from outside, and the setters mirror values into them when they are
 * present.
 */
package app.presenter;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.browser.SessionState;
import app.browser2.ClassViewModel;
import app.settings.ScreenModel;

import com.wellavan.insight.sta.data.model.BlankScreen;
import com.wellavan.insight.sta.data.model.WebLimitRule;

/**
 * Shared UI state for the main screen. The display, chat and removed-from-class flags start as false.
 */
public final class MainViewModel extends ViewModel {
    @Nullable public SessionState webLimitModel;
    public final MutableLiveData<WebLimitRule> webLimitRuleLive = new MutableLiveData<>();
    /**
     * Has no initial value, so getValue returns null until something is posted; MainPresenter
     * checks for that before reading show.
     */
    public final MutableLiveData<BlankScreen> blankScreenLive = new MutableLiveData<>();
    public final MutableLiveData<PageType> pageLive = new MutableLiveData<>();

    @Nullable public ScreenModel screenModel;
    public final MutableLiveData<Boolean> blankScreenShownLive =  new MutableLiveData<>();
    @Nullable public ClassViewModel classModel;
    public final MutableLiveData<Boolean> studentViewLive =  new MutableLiveData<>();
    public final MutableLiveData<Boolean> displayEnabledLive =  new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> chatDisabledLive =  new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> removedFromClassLive =  new MutableLiveData<>(false);

    /**
     * Uses setValue, so it must be called on the main thread, unlike the postValue setters below.
     */
    public void setDisplayEnabled(boolean enabled) {
        displayEnabledLive.setValue(enabled);
        if (classModel != null) classModel.isClassActive.setValue(enabled);
    }

    public void setPage(PageType page) {
        pageLive.postValue(page);
    }

    public void setWebLimitRule(WebLimitRule webLimitRule) {
        this.webLimitRuleLive.postValue(webLimitRule);
        if (this.webLimitModel != null) {
            this.webLimitModel.ruleLive.postValue(webLimitRule);
            // A null rule counts as disabled. The rule is still posted to webLimitRuleLive when
            // webLimitModel is null.
            boolean enabled = webLimitRule != null && webLimitRule.start;
            this.webLimitModel.enabledLive.postValue(enabled);
        }
    }
}
