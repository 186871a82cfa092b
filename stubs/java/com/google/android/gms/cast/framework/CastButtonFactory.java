package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Stand-in for the Cast framework's CastButtonFactory: puts a MediaRouteButton for the Cast
 * device's selector into a menu item.
 */
public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        MediaRouteButton button = new MediaRouteButton(context);
        button.setRouteSelector(CastContext.getSharedInstance(context).getMergedSelector());
        item.setActionView(button);
        return item;
    }
}
