/*
 * Drives MainActivity through its Flutter channels the way the Dart side would, and checks each
 * method's answer and side effects under Robolectric. Each test gets a fresh activity and an
 * XrayVpnService that is only created. Started-service intents then reach that service only
 * through deliverServiceIntents. Answers produced off the UI thread are waited for with await.
 * ShadowVpnService.setPrepareResult(null) grants VPN consent, and ShadowTunBuilder.last shows
 * which apps the tunnel let in or kept out. stop() ends any tunnel and restores the static sink
 * and the crash handler.
 */
package com.yhvpn.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.back.VpnChannelHandler;
import app.events.Tun2socksMonitor;
import device.ShadowTunBuilder;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Absolute path of stubs/tun2socks, resolved against the working directory. startVpn passes it
     * as tun2socksPath, and the service runs it as a real process whose /proc entry a test checks.
     */
    static final String TUN2SOCKS = new File("stubs/tun2socks").getAbsolutePath();

    /** What the Dart side got back. */
    static class Reply implements MethodChannel.Result {
        Object value;
        String error;
        /**
         * Set by any of the three outcomes, so await can poll one flag whatever the answer.
         */
        boolean answered;
        boolean notImplemented;

        public void success(Object result) { value = result; answered = true; }
        public void error(String code, String message, Object details) { error = code; answered = true; }
        public void notImplemented() { notImplemented = answered = true; }
    }

    MainActivity activity;
    BinaryMessenger dart;
    ServiceController<XrayVpnService> service;
    /**
     * Captured when the test instance is made, so stop() can put it back after logsACrashAndChains
     * replaces it.
     */
    Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so configureFlutterEngine
        // has registered the channels before any call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        // Only onCreate runs here; onStartCommand waits for deliverServiceIntents.
        service = Robolectric.buildService(XrayVpnService.class).create();
    }

    @After
    public void stop() {
        // Ends any tun2socks process a test started, so it does not outlive the test.
        service.get().stopTunnel();
        // The sink is static; without this, a listener from one test would receive the next test's
        // events.
        MainActivity.eventSink = null;
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    Reply call(String method, Object arguments) {
        Reply reply = new Reply();
        // The handler runs on this thread, so synchronous answers are already in the reply when it
        // returns.
        dart.invokeMethod(MainActivity.METHOD_CHANNEL, new MethodCall(method, arguments), reply);
        return reply;
    }

    // Plays Android: hands each intent the activity started to the service.
    void deliverServiceIntents() {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedService()) != null; ) {
            // Flags 0 and start id 1 for every intent, in the order the activity started them.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    // Answers from background threads arrive on the UI thread.
    static Reply await(Reply reply) throws InterruptedException {
        // Waits at most 500 × 10 ms = 5 s. Each round drains the main looper so posted answers
        // run, and an unanswered reply is returned as it is.
        for (int i = 0; i < 500 && !reply.answered; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply;
    }

    /**
     * Each activity name gets a MAIN/LAUNCHER filter; a package installed with no names has no
     * launchable activity.
     */
    void install(String packageName, String label, String... activities) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(activity.getPackageManager()).installPackage(info);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        for (String name : activities) {
            ComponentName component = new ComponentName(packageName, name);
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, launcher);
        }
    }

    Reply startVpn(String splitMode, List<String> splitApps) {
        return call("startVpn", Map.of("tun2socksPath", TUN2SOCKS, "splitMode", splitMode, "splitApps", splitApps));
    }

    @Test
    public void startsAndStopsTheVpnWithConsentHeld() throws Exception {
        // A null prepare result means consent is held, so startVpn opens no consent screen and
        // establish() can succeed.
        ShadowVpnService.setPrepareResult(null);
        List<Object> events = new ArrayList<>();
        dart.listen(MainActivity.EVENT_CHANNEL, null, events::add);
        assertEquals("disconnected", call("getStatus", null).value);
        // TRUE comes back at once, but the status turns "connected" only after the service has
        // handled the intent.
        assertEquals(Boolean.TRUE, startVpn("off", List.of()).value);
        deliverServiceIntents();
        assertEquals("connected", call("getStatus", null).value);
        // With split mode off, the app's own package is the one app kept out of the tunnel.
        assertEquals(List.of(activity.getPackageName()), ShadowTunBuilder.last.disallowed);
        assertTrue(new File("/proc/" + service.get().tun2socksPid).exists());

        assertEquals(Boolean.TRUE, call("stopVpn", null).value);
        deliverServiceIntents();
        assertEquals("disconnected", call("getStatus", null).value);
        // The service stopped itself on the stop intent.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // tun2socks ended by a stop is no disconnection to report.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), events);
    }

    @Test
    public void splitModesKeepTheAppOutOfItsTunnel() {
        ShadowVpnService.setPrepareResult(null);
        install("org.example.a", "A", "Main");
        startVpn("include", List.of("org.example.a", activity.getPackageName()));
        deliverServiceIntents();
        // The app's own package was asked for in include mode but is left out of the allowed list.
        assertEquals(List.of("org.example.a"), ShadowTunBuilder.last.allowed);
        assertEquals(List.of(), ShadowTunBuilder.last.disallowed);

        startVpn("exclude", List.of("org.example.a", "org.example.missing"));
        deliverServiceIntents();
        // In exclude mode the uninstalled package is skipped, which it must be since
        // addDisallowedApplication throws for it, and the app's own package is appended.
        assertEquals(List.of("org.example.a", activity.getPackageName()), ShadowTunBuilder.last.disallowed);
        assertEquals(2, service.get().startCount);
    }

    @Test
    public void startWaitsForConsent() {
        // Without setPrepareResult(null), prepare returns a consent intent; the activity starts it
        // with request code 100 and holds the reply open.
        Reply refused = startVpn("off", List.of());
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, consent.requestCode);
        assertFalse(refused.answered);
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        // A cancelled consent answers VPN_PERMISSION_DENIED and drops the held reply.
        assertEquals("VPN_PERMISSION_DENIED", refused.error);
        assertNull(activity.pendingResult);

        Reply granted = call("startVpn", Map.of("tun2socksPath", TUN2SOCKS));
        // Consent must be held before RESULT_OK arrives, because establish() gives no descriptor
        // while prepare still returns an intent.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(Boolean.TRUE, granted.value);
        deliverServiceIntents();
        assertEquals("connected", call("getStatus", null).value);

        // A map without tun2socksPath is rejected at once; split arguments may be left out, as the
        // call at 434 shows.
        assertEquals("INVALID_ARG", call("startVpn", Map.of()).error);
    }

    @Test
    public void abandonsAWaitingStart() {
        startVpn("include", List.of("org.example.a"));
        // The start is still waiting for consent. Abandoning it answers TRUE, clears the held path
        // and puts splitMode back to "off", even though "include" was asked.
        assertEquals(Boolean.TRUE, call("abandonPendingVpnStart", null).value);
        assertNull(activity.pendingTunPath);
        assertEquals("off", activity.splitMode);
        // Nothing is waiting any more, so a second abandon answers FALSE.
        assertEquals(Boolean.FALSE, call("abandonPendingVpnStart", null).value);
    }

    @Test
    public void tunnelEndingByItselfTellsTheListener() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        List<Object> events = new ArrayList<>();
        dart.listen(MainActivity.EVENT_CHANNEL, null, events::add);
        startVpn("off", List.of());
        deliverServiceIntents();
        // An exit of an earlier tunnel generation changes nothing.
        int stale = ForkExecHelper.forkExec("/bin/true", new String[0], -1);
        // Runs a monitor on this thread for a process that has already exited, tagged with the
        // previous startCount. It must leave the running tunnel alone.
        new Tun2socksMonitor(stale, service.get().startCount - 1, service.get()).run();
        assertTrue(XrayVpnService.running);

        // Killing the current tun2socks ends the tunnel from outside; the loop waits up to 5 s for
        // running to drop, then drains the looper to deliver the event.
        ForkExecHelper.kill(service.get().tun2socksPid);
        for (int i = 0; i < 500 && XrayVpnService.running; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("vpn_disconnected"), events);
        assertEquals("disconnected", call("getStatus", null).value);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        dart.cancel(MainActivity.EVENT_CHANNEL, null);
        // Cancelling the event stream clears the static sink.
        assertNull(MainActivity.eventSink);
    }

    @Test
    public void listsLaunchableAppsByLabel() throws Exception {
        install("org.example.z", "Zeta", "Main");
        // Alpha has two launcher activities yet is listed once. The list is sorted by label, so
        // Alpha comes before Zeta even though Zeta was installed first.
        install("org.example.a", "Alpha", "Main", "Second");
        // The list is built off the UI thread, so the answer has to be awaited.
        Reply reply = await(call("getInstalledApps", null));
        assertEquals(List.of(Map.of("packageName", "org.example.a", "label", "Alpha"),
                Map.of("packageName", "org.example.z", "label", "Zeta")), reply.value);
    }

    @Test
    public void opensAnotherApp() {
        install("org.example.a", "Alpha", "Main");
        assertEquals(Boolean.TRUE, call("openApp", Map.of("package", "org.example.a")).value);
        assertEquals("org.example.a", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // An unknown package answers FALSE rather than an error; only a missing "package" argument
        // is an error.
        assertEquals(Boolean.FALSE, call("openApp", Map.of("package", "org.example.none")).value);
        assertEquals("INVALID_ARG", call("openApp", Map.of()).error);
    }

    @Test
    public void tellsDeviceFacts() {
        assertEquals(Build.SUPPORTED_ABIS[0], call("getAbi", null).value);
        assertEquals(activity.getApplicationInfo().nativeLibraryDir, call("getNativeLibDir", null).value);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", call("getAndroidId", null).value);
    }

    @Test
    public void installsAnApk() throws Exception {
        assertEquals(Boolean.TRUE, call("requestInstallPermission", null).value);
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(activity).getNextStartedActivity().getAction());
        // Nothing here grants the right to install, so this answers FALSE.
        assertEquals(Boolean.FALSE, call("canInstallPackages", null).value);

        File apk = new File(activity.getCacheDir(), "update.apk");
        Files.write(apk.toPath(), new byte[] {1});
        // The file lies in the cache dir and is offered through a content: URI with the APK MIME
        // type, not as a file path.
        assertEquals(Boolean.TRUE, call("installApk", Map.of("path", apk.getPath())).value);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("INVALID_ARG", call("installApk", Map.of()).error);
    }

    @Test
    public void makesAFileExecutable() throws Exception {
        File file = File.createTempFile("tool", "");
        assertEquals(Boolean.TRUE, call("setExecutable", Map.of("path", file.getPath())).value);
        assertTrue(file.canExecute());
        assertEquals("INVALID_ARG", call("setExecutable", Map.of()).error);
    }

    @Test
    public void opensVpnSettings() {
        assertEquals(Boolean.TRUE, call("openVpnSettings", null).value);
        assertEquals("android.settings.VPN_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void savesAnImageToTheGallery() throws Exception {
        File image = new File(activity.getCacheDir(), "shot.png");
        Files.write(image.toPath(), new byte[] {7, 8, 9});
        // Saving runs off the UI thread; the answer is the new item's URI as a string, and the
        // bytes read back through it must match the file.
        Reply reply = await(call("saveImageToGallery", Map.of("path", image.getPath(), "name", "qr.png")));
        assertArrayEquals(new byte[] {7, 8, 9},
                activity.getContentResolver().openInputStream(Uri.parse((String) reply.value)).readAllBytes());
        assertEquals("qr.png", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString("_display_name"));

        // A missing file fails asynchronously with SAVE_FAILED, while a missing path argument
        // fails at once with INVALID_ARG.
        assertEquals("SAVE_FAILED", await(call("saveImageToGallery", Map.of("path", "/no/such.png"))).error);
        assertEquals("INVALID_ARG", call("saveImageToGallery", Map.of()).error);
    }

    @Test
    public void logsACrashAndChains() throws Exception {
        List<Throwable> chained = new ArrayList<>();
        // Replaced before a new activity is built, so the crash logger that activity installs
        // chains to this handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> chained.add(e));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        // TRUE comes back before the crash happens, so the test polls for up to 5 s until the
        // chained handler has seen it.
        assertEquals(Boolean.TRUE, call("debugThrowKotlin", null).value);
        for (int i = 0; i < 500 && chained.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals("DEBUG: intentional Kotlin crash", chained.get(0).getMessage());
        File[] logs = new File(activity.getFilesDir(), "crash_logs").listFiles();
        // One log per crash in files/crash_logs, named kotlin-<digits>.crash and starting with the
        // crashing thread.
        assertTrue(logs[0].getName().matches("kotlin-\\d+\\.crash"));
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(log.startsWith("Thread: ") && log.contains("intentional Kotlin crash"));
    }

    @Test
    public void answersUnknownMethodsAsNotImplemented() {
        // An unknown method gets notImplemented, not an error.
        assertTrue(call("reboot", null).notImplemented);
    }

    @Test
    public void visitsViewsByType() {
        VpnChannelHandler visitor = new VpnChannelHandler(new Class[] {TextView.class});
        // run is true for an instance of one of the given types and false for a plain View.
        assertTrue(visitor.run(new TextView(activity)));
        assertFalse(visitor.run(new View(activity)));
    }
}
