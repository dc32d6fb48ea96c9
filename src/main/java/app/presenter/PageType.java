package app.presenter;

/**
 * The pages of the main screen, each with the tag its fragment is added under.
 */
public enum PageType {
    Class("ClassFragment"),
    Browser("BrowserFragment"),
    PrivacyPolicy("PrivacyPolicyFragment"),
    Settings("SettingsFragment"),
    Chat("ChatFragment");

    public final String tag;

    PageType(String tag) {
        this.tag = tag;
    }
}
