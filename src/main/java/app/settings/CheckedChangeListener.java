package app.settings;

import android.view.View;
import android.widget.CompoundButton;

/**
 * kind picks the behaviour and how target is cast: 0 and 1 expect a ScreenFragment, any other
 * value the listener to pass the change on to.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckedChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            // The connector URL input is shown only while the box is checked.
            case 0:
                ((ScreenFragment) target).connectorUrlInput.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case 1:
                ((ScreenFragment) target).enhancedSecurityKeyLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            default:
                CompoundButton.OnCheckedChangeListener listener = (CompoundButton.OnCheckedChangeListener) target;
                // A null listener is ignored.
                if (listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                    break;
                }
        }
    }
}
