package tasks;

import android.webkit.PermissionRequest;

import com.wellavan.insight.sta.ui.MainActivity;

/**
 * UI-thread task; kind picks what it does with arg: 3 hands a teacher action to the class page,
 * 4 grants a page's permission request.
 */
public final class ActivityTask implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object arg;

    public ActivityTask(Object owner, int kind, Object arg) {
        this.owner = owner;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                ((MainActivity) owner).viewModel.classModel.actionEvent.setValue(arg);
                return;
            case 4:
                PermissionRequest request = (PermissionRequest) arg;
                request.grant(request.getResources());
                return;
            default:
                return;
        }
    }
}
