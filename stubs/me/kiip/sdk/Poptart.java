// Stand-in for the Kiip rewards SDK's Poptart (me.kiip.sdk): a reward to show, made of a
// notification and/or a modal. It keeps its tag and listeners and counts where it was shown.
package me.kiip.sdk;

import android.content.Context;
import android.content.DialogInterface;

public class Poptart {
    private final Notification notification;
    private final Modal modal;
    public Object tag;
    public DialogInterface.OnShowListener onShowListener;
    public DialogInterface.OnDismissListener onDismissListener;
    public Context shownIn;
    public int shown;

    public Poptart(Notification notification, Modal modal) {
        this.notification = notification;
        this.modal = modal;
    }

    public Notification getNotification() {
        return notification;
    }

    public Modal getModal() {
        return modal;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        onShowListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    /** Shows the notification, or the modal when there is no notification. */
    public void show(Context context, boolean animated) {
        shownIn = context;
        shown++;
        if (notification != null && notification.onShowListener != null) {
            notification.onShowListener.onShow(notification);
        } else if (notification == null && modal != null && modal.onShowListener != null) {
            modal.onShowListener.onShow(modal);
        }
    }
}
