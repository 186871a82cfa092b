package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast framework's SessionProvider: only the element type of
 * OptionsProvider.getAdditionalSessionProviders; the in-memory Cast device needs no other provider.
 */
public abstract class SessionProvider {
}
