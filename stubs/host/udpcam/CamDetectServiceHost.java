// Host side of bindService for the app's CamDetectService under Robolectric (which starts no
// service by itself): builds the real service and hands its binder to every bindService call, the
// way the system hands one IBinder to every client of a running service.
//   CamDetectServiceHost.install()   call once per Robolectric test/app, before the scan screens open.
package udpcam;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.altemex.activity.service.CamDetectService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public final class CamDetectServiceHost {
    private CamDetectServiceHost() {
    }

    public static CamDetectService install() {
        Application app = RuntimeEnvironment.getApplication();
        CamDetectService service = Robolectric.buildService(CamDetectService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, CamDetectService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CamDetectService.class), binder);
        return service;
    }
}
