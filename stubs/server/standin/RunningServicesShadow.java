// What ActivityManager.getRunningServices tells the app, as on Android: the services the device
// runs (Device publishes them) and also one the app has just started, from the start call on,
// though the device creates it only after the app's code returns. Named in robolectric.properties.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

@Implements(ActivityManager.class)
public class RunningServicesShadow extends ShadowActivityManager {

    @Implementation
    @Override
    protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>(super.getRunningServices(maxNum));
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (i.getComponent() != null && !has(list, i.getComponent().getClassName())) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = i.getComponent();
                info.started = true;
                list.add(info);
            }
        }
        return list;
    }

    private static boolean has(List<ActivityManager.RunningServiceInfo> list, String className) {
        for (ActivityManager.RunningServiceInfo info : list) {
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
