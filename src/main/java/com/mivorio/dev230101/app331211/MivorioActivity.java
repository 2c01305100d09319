/*
 * Gives every screen a shared onCreate: subclasses answer abstract questions that choose the theme
 * overlay, the content view and the action bar setup. Up navigation walks the subclass's list of
 * parent class names and launches the first screen that loads and is listed before this one.
 * onDelayedAdLoad is the hook that AdLoader calls once a deferred network start completes.
 */
package com.mivorio.dev230101.app331211;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The base of the app's screens: theme, content, action bar and Up navigation.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The overlay has to be applied before setContentView inflates the layout, so that the
        // inflated views pick up the overridden attributes.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            if (!isToolbarEnabled()) {
                actionBar.hide();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Opens the first screen listed before this one, or finishes when none is.
            for (String name : getParentClassNamesArray()) {
                if (name.equals(getClass().getName())) {
                    break;
                }
                try {
                    startActivity(new Intent(this, Class.forName(name)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    return true;
                } catch (ClassNotFoundException e) {
                    // Not part of this build; try the next one.
                }
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /**
     * Default overlay for detail screens; subclasses may override it, as the photo screen does by
     * returning the pinned variant.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Called by AdLoader once the ad network, not yet started at this screen's banner request,
     * has started.
     */
    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    static class ThemeHelper {

        /**
         * True when the app's theme setting names the given theme.
         */
        boolean hasTheme(Context context, String theme) {
            // The comparison is called on the argument, so a null theme throws
            // NullPointerException.
            return theme.equals(context.getString(R.string.app_theme));
        }
    }
}
