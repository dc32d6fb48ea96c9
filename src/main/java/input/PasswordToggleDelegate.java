package input;

import android.widget.EditText;

/**
 * Password toggle end icon: BrowserClickListener swaps the transformation of passwordField, then
 * calls refresh.
 */
public class PasswordToggleDelegate {
    public EditText passwordField;

    public void refresh() {
    }
}
