// Stand-in for the TUN device under Robolectric: a shadow of VpnService.Builder (named in
// robolectric.properties) that keeps the apps let into or kept out of the tunnel, and whose
// establish() gives one end of a pipe as the TUN descriptor once the VPN consent is held.
package device;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Implements(VpnService.Builder.class)
public class ShadowTunBuilder {
    public static ShadowTunBuilder last;

    @RealObject
    private VpnService.Builder realBuilder;

    public final List<String> allowed = new ArrayList<>();
    public final List<String> disallowed = new ArrayList<>();

    // The device takes any address and route; the framework's parser is not in this JVM.
    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        // Unlike VpnService.Builder, mixing allowed and disallowed apps throws no
        // UnsupportedOperationException here; each call is only recorded.
        allowed.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        disallowed.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) {
            return null;
        }
        last = this;
        return ParcelFileDescriptor.createPipe()[0];
    }
}
