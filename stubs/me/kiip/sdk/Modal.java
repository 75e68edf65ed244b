// Stand-in for the Kiip rewards SDK's Modal (me.kiip.sdk): the full reward view of a poptart,
// which may play a video; it keeps the listeners it was given.
package me.kiip.sdk;

public class Modal {
    public interface OnShowListener {
        void onShow(Modal modal);
    }

    public interface OnDismissListener {
        void onDismiss(Modal modal);
    }

    public interface VideoListener {
        void onVideoWillPlay();

        void onVideoStopped();

        void onVideoFinished();
    }

    public OnShowListener onShowListener;
    public OnDismissListener onDismissListener;
    public VideoListener videoListener;

    public void setOnShowListener(OnShowListener listener) {
        onShowListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }
}
