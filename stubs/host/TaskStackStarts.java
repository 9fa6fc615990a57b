/*
 * Part of the Android host, not of the library: Robolectric 4.18.1 records activities started one
 * by one, but lets a TaskStackBuilder's start (Instrumentation.execStartActivitiesAsUser) go
 * unrecorded. This shadow records those intents too; getNextStartedActivity hands them back last first.
 * Named in src/test/resources/robolectric.properties.
 */
package host;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

@Implements(Instrumentation.class)
public class TaskStackStarts extends ShadowInstrumentation {
    @Implementation
    protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token, Activity target,
            Intent[] intents, Bundle options, int userId) {
        execStartActivities(who, contextThread, token, target, intents, options);
        // Always 0 here, while the platform method returns the activity manager's own result code.
        return 0; // ActivityManager.START_SUCCESS
    }
}
