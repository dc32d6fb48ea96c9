package input;

/**
 * End icon of a text field whose click BrowserClickListener passes on.
 */
public class IconClickDelegate {
    public void handleClick() {
    }
}
