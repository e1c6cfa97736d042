/*
 * Gathers small static wrappers that pick a platform call by API level, so callers need no version
 * checks. On older levels they fall back to the plain call or do nothing.
 */
package compat;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Calls whose platform form depends on the API level.
 */
@SuppressWarnings("deprecation")
public final class DialogCompat {

    public static Bundle getWidgetOptions(AppWidgetManager manager, int appWidgetId) {
        return manager.getAppWidgetOptions(appWidgetId);
    }

    /**
     * Above Q the type is the one that the manifest gives the service.
     */
    public static void startForeground(Service service, int id, Notification notification) {
        // Below Q the two-argument form is used, which gives no service type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            service.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        else
            service.startForeground(id, notification);
    }

    public static void setJustificationMode(TextView view, int mode) {
        // Below API 26 this does nothing, so the text keeps its default, unjustified layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            view.setJustificationMode(mode);
    }

    /**
     * Gives the dialog's window the background colour of the theme.
     */
    public static void applyTheme(AlertDialog dialog, Resources.Theme theme) {
        // If the theme has no colorBackground, getColor returns 0, which is fully transparent. The
        // array is recycled once it has been read.
        TypedArray a = theme.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(a.getColor(0, 0)));
        a.recycle();
    }
}
