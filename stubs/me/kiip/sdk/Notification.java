// Stand-in for the Kiip rewards SDK's Notification (me.kiip.sdk): the small reward banner of a
// poptart; it keeps the listeners it was given.
package me.kiip.sdk;

public class Notification {
    public interface OnShowListener {
        void onShow(Notification notification);
    }

    public interface OnClickListener {
        void onClick(Notification notification);
    }

    public interface OnDismissListener {
        void onDismiss(Notification notification);
    }

    public OnShowListener onShowListener;
    public OnClickListener onClickListener;
    public OnDismissListener onDismissListener;

    public void setOnShowListener(OnShowListener listener) {
        onShowListener = listener;
    }

    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }
}
