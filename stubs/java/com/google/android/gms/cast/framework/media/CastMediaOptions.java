package com.google.android.gms.cast.framework.media;

/**
 * Stand-in for the Cast framework's CastMediaOptions: the expanded controller activity, the
 * notification options and the media intent receiver, built with its Builder.
 */
public class CastMediaOptions {

    private String mExpandedControllerActivityClassName;
    private NotificationOptions mNotificationOptions;
    private String mMediaIntentReceiverClassName;

    public static class Builder {
        private final CastMediaOptions mOptions = new CastMediaOptions();

        public Builder setExpandedControllerActivityClassName(String className) {
            mOptions.mExpandedControllerActivityClassName = className;
            return this;
        }

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            mOptions.mNotificationOptions = notificationOptions;
            return this;
        }

        public Builder setMediaIntentReceiverClassName(String className) {
            mOptions.mMediaIntentReceiverClassName = className;
            return this;
        }

        public CastMediaOptions build() {
            return mOptions;
        }
    }
}
