/*
 * Puts the stand-in stream app in place in Robolectric, as installing it would on a device: its
 * story provider, its Messenger service for the library's bind intent (unbinding delivers
 * onServiceDisconnected), its StreamActivity and its story activity; beside it, a browser for
 * http and https views.
 */
package sstream.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import cysator.lib.constants.StreamProviderConstants;

public class StandIn {
    public static void install(Application app) throws PackageManager.NameNotFoundException {
        Robolectric.setupContentProvider(StoryProvider.class, StreamProviderConstants.STORY_URI.getAuthority());

        Intent bind = new Intent("sstream.flipboard.service.MessengerService").setPackage("sstream.app");
        ShadowApplication application = shadowOf(app);
        application.setComponentNameAndServiceForBindServiceForIntent(bind,
            new ComponentName("sstream.app", MessengerService.class.getName()),
            Robolectric.setupService(MessengerService.class).onBind(bind));
        application.setUnbindServiceCallsOnServiceDisconnected(true);

        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(new ComponentName("sstream.app", "sstream.app.activities.StreamActivity"));
        addViewer(packageManager, new ComponentName("sstream.app", "sstream.app.activities.StoryActivity"), "sstream");
        addViewer(packageManager, new ComponentName("browser.app", "browser.app.Browser"), "http", "https");
    }

    private static void addViewer(ShadowPackageManager packageManager, ComponentName activity, String... schemes)
            throws PackageManager.NameNotFoundException {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes)
            filter.addDataScheme(scheme);
        packageManager.addActivityIfNotPresent(activity);
        packageManager.addIntentFilterForActivity(activity, filter);
    }
}
