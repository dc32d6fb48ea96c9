/*
 * Routes clicks for several screens through one listener class, where actionId picks the branch
 * and target must be the object that branch casts it to. Case 0 resets the browser to a blank page
 * and refreshes the main screen. Case 1 opens settings. Case 2 closes the privacy policy in either
 * host activity. Case 4 empties a text field. Case 5 hands the click to its delegate. Any other id
 * toggles whether a password field shows its text.
 */
package app.browser;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.wellavan.insight.sta.R;
import com.wellavan.insight.sta.ui.MainActivity;
import com.wellavan.insight.sta.ui.SignInActivity;
import com.wellavan.insight.sta.ui.settings.PrivacyPolicyFragment;

import app.browser2.ClassFragment;

import input.ClearTextDelegate;
import input.IconClickDelegate;
import input.PasswordToggleDelegate;

public final class BrowserClickListener implements View.OnClickListener {
    /**
     * Any value other than 0 to 5 falls into the password-toggle branch, so the target must match
     * the branch the id selects, or the cast throws ClassCastException.
     */
    public final int actionId;
    public final Object target;

    public BrowserClickListener(int actionId, Object target) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (this.actionId) {
            case 0:
                BrowserFragment fragment = (BrowserFragment) this.target;
                // BrowserStateObserver case 0 sees this value, shows an empty address bar for
                // about:blank and loads it into the WebView.
                fragment.viewModel.url.setValue("about:blank");
                // The host is null once the fragment is detached, and then only the URL value
                // changes.
                if (fragment.getHostActivity() != null) {
                    ((MainActivity) fragment.getHostActivity()).refreshView();
                    return;
                }
                return;
            case 1:
                ClassFragment classFragment = (ClassFragment) this.target;
                ((MainActivity) classFragment.requireHostActivity()).navigateTo(R.id.navigation_settings);
                return;
            case 2:
                PrivacyPolicyFragment policyFragment = (PrivacyPolicyFragment) this.target;
                // The policy fragment can sit in either activity, and any other host leaves the
                // click with no effect.
                if (policyFragment.requireHostActivity() instanceof MainActivity) {
                    ((MainActivity) policyFragment.requireHostActivity()).refreshView();
                    return;
                }
                if (policyFragment.requireHostActivity() instanceof SignInActivity) {
                    SignInActivity signInActivity = (SignInActivity) policyFragment.requireHostActivity();
                    // Hiding the policy view brings back the name prompt, the name field and the
                    // sign-in row in one step.
                    signInActivity.findViewById(R.id.fragPrivacyPolicy).setVisibility(View.GONE);
                    signInActivity.findViewById(R.id.tvEnterYourName).setVisibility(View.VISIBLE);
                    signInActivity.findViewById(R.id.llStudentName).setVisibility(View.VISIBLE);
                    signInActivity.findViewById(R.id.llSignIn).setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case 3:
                MaterialDatePicker datePicker = (MaterialDatePicker) this.target;
                datePicker.dismiss();
                throw null;
            case 4:
                ClearTextDelegate clearText = (ClearTextDelegate) this.target;
                EditText textField = clearText.editText;
                // With no bound field there is nothing to clear, and the delegate is not refreshed
                // either.
                if (textField != null) {
                    Editable text = textField.getText();
                    if (text != null) {
                        text.clear();
                    }
                    clearText.refresh();
                    return;
                }
                return;
            case 5:
                IconClickDelegate iconClick = (IconClickDelegate) this.target;
                iconClick.handleClick();
                return;
            default:
                PasswordToggleDelegate passwordToggle = (PasswordToggleDelegate) this.target;
                EditText passwordField = passwordToggle.passwordField;
                if (passwordField != null) {
                    // The cursor is saved before the transformation changes and is put back
                    // afterwards, so toggling does not move it; a negative value means no
                    // selection and is not restored.
                    int selectionEnd = passwordField.getSelectionEnd();
                    // A null method makes the field show plain text.
                    PasswordTransformationMethod method = null;
                    // A hidden password is shown again; a shown one is hidden
                    if (!(passwordField.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        method = PasswordTransformationMethod.getInstance();
                    }
                    passwordField.setTransformationMethod(method);
                    if (selectionEnd >= 0) {
                        passwordField.setSelection(selectionEnd);
                    }
                    passwordToggle.refresh();
                    return;
                }
                return;
        }
    }
}
