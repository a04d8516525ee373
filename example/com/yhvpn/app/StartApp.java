package com.yhvpn.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.util.Map;

/**
 * Starts the app as Android launches it, under Robolectric, and plays its Dart side through the
 * Flutter engine stand-in. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    MainActivity activity;
    BinaryMessenger dart;
    ServiceController<XrayVpnService> service;

    @Test
    public void start() {
        ShadowVpnService.setPrepareResult(null); // the user has given the VPN consent
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        service = Robolectric.buildService(XrayVpnService.class).create();
        dart = activity.getFlutterEngine().getDartExecutor();
        dart.listen(MainActivity.EVENT_CHANNEL, null, event -> System.out.println("event: " + event));

        call("getStatus", null);
        call("startVpn", Map.of("tun2socksPath", new File("stubs/tun2socks").getAbsolutePath(), "splitMode", "off"));
        call("getStatus", null);
        call("stopVpn", null);
        call("getStatus", null);
    }

    void call(String method, Object arguments) {
        dart.invokeMethod(MainActivity.METHOD_CHANNEL, new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                System.out.println(method + " -> " + result);
            }

            public void error(String code, String message, Object details) {
                System.out.println(method + " -> error " + code + ": " + message);
            }

            public void notImplemented() {
                System.out.println(method + " -> not implemented");
            }
        });
        // Android hands the services that the activity started to XrayVpnService.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedService()) != null; ) {
            service.withIntent(intent).startCommand(0, 1);
        }
    }
}
