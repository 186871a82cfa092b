package com.google.android.gms.cast.framework.media;

import java.util.List;

/**
 * Stand-in for the Cast framework's NotificationOptions: the media notification's actions and the
 * activity it opens, built with its Builder.
 */
public class NotificationOptions {

    private List<String> mActions;
    private int[] mCompatActionIndices;
    private String mTargetActivityClassName;

    public static class Builder {
        private final NotificationOptions mOptions = new NotificationOptions();

        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            mOptions.mActions = actions;
            mOptions.mCompatActionIndices = compatActionIndices;
            return this;
        }

        public Builder setTargetActivityClassName(String className) {
            mOptions.mTargetActivityClassName = className;
            return this;
        }

        public NotificationOptions build() {
            return mOptions;
        }
    }
}
