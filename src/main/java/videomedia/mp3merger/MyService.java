/*
 * A started service, not bindable, that keeps its latest start intent. When the app's task is
 * removed, it sets the static taskRemoved flag and deletes the path in that intent's "out" extra.
 */
package videomedia.mp3merger;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import videomedia.mp3merger.utils.FileUtils;

public class MyService extends Service {

    public static boolean taskRemoved = false;
    private Intent lastIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        lastIntent = intent;

        // The service is not recreated after being killed, so lastIntent is null until the next
        // start.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        taskRemoved = true;

        if (lastIntent != null) {
            FileUtils.deleteRecursively(lastIntent.getStringExtra("out"));
        }
    }
}
