package app.browser;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.wellavan.insight.sta.R;
import com.wellavan.insight.sta.ui.MainActivity;
import com.wellavan.insight.sta.ui.SignInActivity;
import com.wellavan.insight.sta.ui.settings.PrivacyPolicyFragment;

import base.BaseFragment;

import app.browser2.ClassFragment;

import input.ClearTextDelegate;
import input.IconClickDelegate;
import input.PasswordToggleDelegate;

/**
 * One listener shared by several screens. actionId picks the handler and fixes the target's type;
 * a mismatch fails the cast.
 */
public final class BrowserClickListener implements View.OnClickListener {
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
                // The URL observer shows about:blank as an empty field.
                fragment.viewModel.url.setValue("about:blank");
                if (fragment.getHostActivity() != null) {
                    ((MainActivity) fragment.getHostActivity()).refreshView();
                    return;
                }
                return;
            case 1:
                BaseFragment fragment2 = (ClassFragment) this.target;
                int i = ClassFragment.STYLE_NONE;
                ((MainActivity) fragment2.requireHostActivity()).navigateTo(R.id.navigation_settings);
                return;
            case 2:
                PrivacyPolicyFragment fragment3 = (PrivacyPolicyFragment) this.target;
                int i2 = PrivacyPolicyFragment.policyFlag;
                // The policy can be hosted by either activity. In sign-in it is closed by hiding
                // it and showing the name and sign-in views again. Any other host gets no action.
                if (fragment3.requireHostActivity() instanceof MainActivity) {
                    ((MainActivity) fragment3.requireHostActivity()).refreshView();
                    return;
                }
                if (fragment3.requireHostActivity() instanceof SignInActivity) {
                    SignInActivity signInActivity = (SignInActivity) fragment3.requireHostActivity();
                    signInActivity.findViewById(R.id.fragPrivacyPolicy).setVisibility(View.GONE);
                    signInActivity.findViewById(R.id.tvEnterYourName).setVisibility(View.VISIBLE);
                    signInActivity.findViewById(R.id.llStudentName).setVisibility(View.VISIBLE);
                    signInActivity.findViewById(R.id.llSignIn).setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case 3:
                MaterialDatePicker fragment4 = (MaterialDatePicker) this.target;
                int i3 = MaterialDatePicker.INPUT_MODE_CALENDAR;
                fragment4.dismiss();
                throw null;
            case 4:
                ClearTextDelegate fragment5 = (ClearTextDelegate) this.target;
                EditText textField = fragment5.editText;
                // Without an edit text, nothing is cleared or refreshed.
                if (textField != null) {
                    Editable text = textField.getText();
                    if (text != null) {
                        text.clear();
                    }
                    fragment5.refresh();
                    return;
                }
                return;
            case 5:
                IconClickDelegate fragment6 = (IconClickDelegate) this.target;
                fragment6.handleClick();
                return;
            default:
                PasswordToggleDelegate fragment7 = (PasswordToggleDelegate) this.target;
                TextView textField2 = fragment7.passwordField;
                if (textField2 != null) {
                    // Kept so the cursor returns to the same spot after the swap. A value of -1
                    // means no selection, and then nothing is restored.
                    int selectionEnd = textField2.getSelectionEnd();
                    TextView textField3 = fragment7.passwordField;
                    PasswordTransformationMethod method = null;
                    // A hidden password is shown again; a shown one is hidden
                    if (!(textField3 != null && (textField3.getTransformationMethod() instanceof PasswordTransformationMethod))) {
                        method = PasswordTransformationMethod.getInstance();
                    }
                    fragment7.passwordField.setTransformationMethod(method);
                    if (selectionEnd >= 0) {
                        fragment7.passwordField.setSelection(selectionEnd);
                    }
                    fragment7.refresh();
                    return;
                }
                return;
        }
    }
}
