/*
 * Serves method-channel calls from the Flutter side by acting on the main activity. Each method
 * name reads device or app state, opens a system screen, or starts or stops the VPN service. Names
 * it does not know get notImplemented. Most branches answer the Result directly. startVpn either
 * passes the Result to the activity or parks it in the activity's pending fields until the VPN
 * consent dialog returns, while getInstalledApps and saveImageToGallery hand it to a new thread.
 * The same object also acts as a view visitor, treating the held object as an array of classes.
 */
package app.back;

import android.content.Intent;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.yhvpn.app.ForkExecHelper;
import com.yhvpn.app.MainActivity;
import com.yhvpn.app.XrayVpnService;

import app.events.CrashOrDisconnectTask;
import tasks.BackgroundTask;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.util.ViewUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

public final class VpnChannelHandler implements MethodChannel.MethodCallHandler, ViewUtils.ViewVisitor {
    /**
     * The object is held untyped. onMethodCall casts it to MainActivity and run casts it to
     * Class[], so each use needs the matching kind of object.
     */
    public final Object activity;

    public VpnChannelHandler(Object obj) {
        this.activity = obj;
    }

    @Override
    public boolean run(View view) {
        // The result is whatever ViewUtils.isViewOfType reports for this view against the held
        // classes.
        return ViewUtils.isViewOfType((Class[]) this.activity, view);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        MainActivity mainActivity = (MainActivity) this.activity;
        String method = call.method;
        // A null method name skips the switch and ends in notImplemented.
        if (method != null) {
            // The switch branches on the name's hashCode, and each case still checks equals. A
            // different name that shares a hash breaks out of the switch and ends in
            // notImplemented.
            switch (method.hashCode()) {
                case -1884343918:
                    if (method.equals("stopVpn")) {
                        // Stopping sends the STOP_VPN action with stopSource "app" through
                        // startService. TRUE is returned as soon as the intent is sent, not when
                        // the service has stopped.
                        Intent intent = new Intent(mainActivity, XrayVpnService.class);
                        intent.setAction("com.yhvpn.app.STOP_VPN");
                        intent.putExtra("stopSource", "app");
                        mainActivity.startService(intent);
                        result.success(Boolean.TRUE);
                        return;
                    }
                    break;
                case -1263222921:
                    if (method.equals("openApp")) {
                        // The reply is FALSE when the package has no launch intent, TRUE after the
                        // app is started, and OPEN_APP_FAILED if the package manager or
                        // startActivity throws.
                        String packageName = call.argument("package");
                        if (packageName == null) {
                            result.error("INVALID_ARG", "package is required", null);
                            return;
                        } else {
                            try {
                                Intent launchIntentForPackage = mainActivity.getPackageManager().getLaunchIntentForPackage(packageName);
                                if (launchIntentForPackage != null) {
                                    // NEW_TASK lets the other app start in its own task.
                                    launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mainActivity.startActivity(launchIntentForPackage);
                                    result.success(Boolean.TRUE);
                                } else {
                                    result.success(Boolean.FALSE);
                                }
                            } catch (Exception e) {
                                result.error("OPEN_APP_FAILED", e.getMessage(), null);
                            }
                            return;
                        }
                    }
                    break;
                case -1249367758:
                    if (method.equals("getAbi")) {
                        String[] supportedAbis = Build.SUPPORTED_ABIS;
                        // The first SUPPORTED_ABIS entry is the device's preferred ABI. An empty
                        // array gives null, and the reply then falls back to "arm64-v8a".
                        String abi = supportedAbis.length != 0 ? supportedAbis[0] : null;
                        result.success(abi == null ? "arm64-v8a" : abi);
                        return;
                    }
                    break;
                case -1029573045:
                    if (method.equals("debugCrashNative")) {
                        // The reply goes out before ForkExecHelper.debugNativeCrash runs, so the
                        // caller has its answer even if that call never returns.
                        result.success(Boolean.TRUE);
                        ForkExecHelper.debugNativeCrash();
                        return;
                    }
                    break;
                case -929662128:
                    if (method.equals("abandonPendingVpnStart")) {
                        // Clears everything kept for a startVpn that is awaiting consent: split
                        // mode goes back to "off" and the app list to empty. The reply says
                        // whether a request was pending. The stored Result is dropped without
                        // being answered.
                        boolean hadPending = mainActivity.pendingResult != null;
                        mainActivity.pendingResult = null;
                        mainActivity.pendingTunPath = null;
                        mainActivity.splitMode = "off";
                        mainActivity.splitApps = EmptyList.INSTANCE;
                        Log.w("MainActivity", "pending VPN start abandoned by Dart (had pending=" + hadPending + ")");
                        result.success(Boolean.valueOf(hadPending));
                        return;
                    }
                    break;
                case -477249227:
                    if (method.equals("getNativeLibDir")) {
                        // Replies with the path of the application's native library directory.
                        result.success(mainActivity.getContext().getApplicationInfo().nativeLibraryDir);
                        return;
                    }
                    break;
                case -471294213:
                    if (method.equals("requestInstallPermission")) {
                        try {
                            // Opens the per-app "install unknown apps" settings screen for this
                            // package. TRUE means only that the screen was started, not that
                            // permission was granted.
                            Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + mainActivity.getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mainActivity.startActivity(intent);
                            result.success(Boolean.TRUE);
                        } catch (Exception e) {
                            result.error("PERM_FAILED", e.getMessage(), null);
                        }
                        return;
                    }
                    break;
                case 114012600:
                    if (method.equals("canInstallPackages")) {
                        // Replies with whether the package manager currently allows this app to
                        // request package installs.
                        result.success(Boolean.valueOf(mainActivity.getPackageManager().canRequestPackageInstalls()));
                        return;
                    }
                    break;
                case 585909389:
                    if (method.equals("openVpnSettings")) {
                        // Two candidates are built in order: the system VPN settings first, then
                        // this app's details page as the fallback.
                        Intent[] intents = new Intent[2];
                        Intent vpnSettingsIntent = new Intent("android.settings.VPN_SETTINGS");
                        Intent appDetailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        appDetailsIntent.setData(Uri.fromParts("package", mainActivity.getPackageName(), null));
                        intents[0] = vpnSettingsIntent;
                        intents[1] = appDetailsIntent;
                        Iterator it = CollectionsKt.listOf(intents).iterator();
                        boolean opened = false;
                        // Try each settings screen in turn until one opens.
                        while (it.hasNext()) {
                            Intent settingsIntent = (Intent) it.next();
                            // An exception from startActivity, for example when no activity
                            // handles the action, is logged and the next intent is tried. The
                            // reply is FALSE only when both intents fail.
                            try {
                                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mainActivity.startActivity(settingsIntent);
                                opened = true;
                                break;
                            } catch (Exception e) {
                                Log.w("MainActivity", "settings intent failed: " + settingsIntent.getAction(), e);
                            }
                        }
                        result.success(Boolean.valueOf(opened));
                        return;
                    }
                    break;
                case 803533544:
                    if (method.equals("getStatus")) {
                        // The reply reflects only the service's static running flag: "connected"
                        // when it is set, otherwise "disconnected".
                        boolean running = XrayVpnService.running;
                        result.success(running ? "connected" : "disconnected");
                        return;
                    }
                    break;
                case 900412033:
                    if (method.equals("installApk")) {
                        // The path argument is required. TRUE is sent once mainActivity.installApk
                        // returns without throwing, and any exception becomes INSTALL_FAILED.
                        String path = call.argument("path");
                        if (path == null) {
                            result.error("INVALID_ARG", "path is required", null);
                            return;
                        } else {
                            try {
                                mainActivity.installApk(path);
                                result.success(Boolean.TRUE);
                            } catch (Exception e) {
                                result.error("INSTALL_FAILED", e.getMessage(), null);
                            }
                            return;
                        }
                    }
                    break;
                case 1015646796:
                    if (method.equals("setExecutable")) {
                        String path = call.argument("path");
                        if (path == null) {
                            result.error("INVALID_ARG", "path is required", null);
                            return;
                        } else {
                            try {
                                // setExecutable(true, false) sets the execute bit for everyone,
                                // not only the owner. The Boolean reply is File's own success
                                // flag, and a thrown exception such as SecurityException becomes
                                // CHMOD_FAILED.
                                result.success(Boolean.valueOf(new File(path).setExecutable(true, false)));
                            } catch (Exception e) {
                                result.error("CHMOD_FAILED", e.getMessage(), null);
                            }
                            return;
                        }
                    }
                    break;
                case 1122095412:
                    if (method.equals("getAndroidId")) {
                        String androidId = null;
                        try {
                            // If reading ANDROID_ID throws, the failure is logged and the reply is
                            // null rather than an error, so the Dart side must accept a null id.
                            androidId = Settings.Secure.getString(mainActivity.getContext().getContentResolver(), "android_id");
                        } catch (Exception e) {
                            Log.w("MainActivity", "ANDROID_ID unavailable: " + e.getMessage());
                        }
                        result.success(androidId);
                        return;
                    }
                    break;
                case 1316788530:
                    if (method.equals("startVpn")) {
                        // The tun path argument is required. When omitted, split mode defaults to
                        // "off" and the app list to empty.
                        String tunPath = call.argument("tun2socksPath");
                        if (tunPath == null) {
                            result.error("INVALID_ARG", "tun2socksPath is required", null);
                        } else {
                            String splitMode = call.argument("splitMode");
                            if (splitMode == null) {
                                splitMode = "off";
                            }
                            List splitApps = call.argument("splitApps");
                            if (splitApps == null) {
                                splitApps = EmptyList.INSTANCE;
                            }
                            // VpnService.prepare returns null when this app already holds VPN
                            // permission, and the service is then started at once with the
                            // caller's Result. Otherwise it returns the consent intent that must
                            // be shown to the user.
                            Intent consentIntent = VpnService.prepare(mainActivity);
                            if (consentIntent != null) {
                                // Keep the request until the user answers the VPN consent dialog.
                                mainActivity.pendingResult = result;
                                mainActivity.pendingTunPath = tunPath;
                                mainActivity.splitMode = splitMode;
                                mainActivity.splitApps = splitApps;
                                try {
                                    // The activity's result callback receives request code 100
                                    // back, together with the user's answer.
                                    mainActivity.startActivityForResult(consentIntent, 100);
                                } catch (Exception e) {
                                    Log.w("MainActivity", "could not start VPN consent activity", e);
                                    // If the dialog cannot be shown, the pending fields are reset
                                    // the same way abandonPendingVpnStart resets them, and the
                                    // stored Result gets VPN_CONSENT_NO_DIALOG, so the caller is
                                    // not left waiting.
                                    MethodChannel.Result pendingResult = mainActivity.pendingResult;
                                    mainActivity.pendingResult = null;
                                    mainActivity.pendingTunPath = null;
                                    mainActivity.splitMode = "off";
                                    mainActivity.splitApps = EmptyList.INSTANCE;
                                    if (pendingResult != null) {
                                        pendingResult.error("VPN_CONSENT_NO_DIALOG", "System could not show the VPN permission dialog", null);
                                    }
                                }
                            } else {
                                mainActivity.startVpnService(tunPath, splitMode, splitApps, result);
                            }
                        }
                        // The error path, the pending path and the direct start all end here, and
                        // this method sends no further reply.
                        return;
                    }
                    break;
                case 1763596084:
                    if (method.equals("debugThrowKotlin")) {
                        // The reply is sent first, and then CrashOrDisconnectTask(0) runs on a
                        // separate new thread, outside this call.
                        result.success(Boolean.TRUE);
                        new Thread(new CrashOrDisconnectTask(0)).start();
                        return;
                    }
                    break;
                case 2004739414:
                    if (method.equals("getInstalledApps")) {
                        // The Result goes to the DeferredTask on a new thread, and this method
                        // sends no reply itself.
                        new Thread(new DeferredTask(5, mainActivity, result)).start();
                        return;
                    }
                    break;
                case 2091142169:
                    if (method.equals("saveImageToGallery")) {
                        String path = call.argument("path");
                        if (path == null) {
                            result.error("INVALID_ARG", "path is required", null);
                            return;
                        } else {
                            String name = call.argument("name");
                            // name may be null. The Result is handed to the BackgroundTask on a
                            // new thread, and this method sends no reply itself.
                            new Thread(new BackgroundTask(mainActivity, path, name, result, 1)).start();
                            return;
                        }
                    }
                    break;
            }
        }
        // Reached for a null name, an unknown name, or a hash match whose equals check failed.
        result.notImplemented();
    }
}
