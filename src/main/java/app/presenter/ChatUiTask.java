/*
 * Runnable that sets the class model's isChatOpen to open when it runs; classModel must exist by
 * then, since it is read without a null check.
 */
package app.presenter;

import com.wellavan.insight.sta.ui.MainActivity;

/**
 * Opens or closes the chat of the class page.
 */
public final class ChatUiTask implements Runnable {
    public final MainActivity activity;
    public final boolean open;
    public final int kind;

    public ChatUiTask(MainActivity activity, boolean open, int kind) {
        this.activity = activity;
        this.open = open;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.viewModel.classModel.isChatOpen.setValue(open);
    }
}
