package com.yhvpn.app;

import java.io.IOException;

/** The JNI bridge to libforkexec, which starts and ends tun2socks. */
public final class ForkExecHelper {
    static {
        System.loadLibrary("forkexec");
    }

    // Starts path with args; keepFd stays open in the child. Returns the child's pid, or -1.
    private static native int nativeForkExec(String path, String[] args, int keepFd);

    // Asks the child to end (SIGTERM).
    public static native void kill(int pid);

    // Waits for the child to exit and returns its exit code (128 + signal when a signal ended it).
    public static native int nativeWaitPid(int pid);

    // Faults in native code, which ends the process.
    public static native void debugNativeCrash();

    public static int forkExec(String path, String[] args, int keepFd) throws IOException {
        int pid = nativeForkExec(path, args, keepFd);
        if (pid < 0) {
            throw new IOException("fork failed for " + path);
        }
        return pid;
    }
}
