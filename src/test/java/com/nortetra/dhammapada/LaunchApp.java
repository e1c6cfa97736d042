/*
 * Resolves the launcher activity through the package manager instead of naming a class. It then
 * replays the startup in a fixed order: build the activity, build and start the service from the
 * intent the activity recorded, report the engine ready, and run the main looper before reading
 * views. Nothing is asserted, and the printed lines are only for reading.
 */
package com.nortetra.dhammapada;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host here, Robolectric: does the Android system's part (launch the
 * MAIN/LAUNCHER activity, create the service it asks for, the speech engine reports ready) and
 * prints what the screen and the notification show. Run: mvn -B -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // get(0) takes the first match and throws if no activity declares MAIN/LAUNCHER.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        // Sets the resolved component, so the intent handed to the activity names it explicitly.
        main.setClassName(app, info.activityInfo.name);
        // setup() drives the activity through creation up to resumed and visible.
        Activity screen = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(info.activityInfo.name), main).setup().get();

        // Robolectric only records startService calls, so the test builds the service itself from
        // the recorded intent. If the activity started no service, this is null and the next line
        // fails.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(
                (Class<android.app.Service>) Class.forName(started.getComponent().getClassName()), started)
                .create().startCommand(0, 1);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The service must already exist at this point, because its engine is the last one
        // created.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Runs the tasks posted to the main thread, so the notification is up to date before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + ((TextView) screen.findViewById(R.id.verse_title)).getText());
        System.out.println(((TextView) screen.findViewById(R.id.verse_text)).getText());
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        // Inflates the notification's RemoteViews into real views.
        View content = n.contentView.apply(app, null);
        System.out.println("Notification: " + ((TextView) content.findViewById(R.id.notification_text)).getText()
                + (content.findViewById(R.id.speak_button).getVisibility() == View.VISIBLE ? " [speak button]" : ""));
    }
}
