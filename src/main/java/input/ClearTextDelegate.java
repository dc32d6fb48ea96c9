package input;

import android.widget.EditText;

/**
 * Clear-text end icon of a text field: BrowserClickListener clears editText, then calls refresh.
 */
public class ClearTextDelegate {
    public EditText editText;

    public void refresh() {
    }
}
