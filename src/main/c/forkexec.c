/* libforkexec: ForkExecHelper's native side; starts, waits for and ends tun2socks. */
#include <errno.h>
#include <fcntl.h>
#include <jni.h>
#include <pthread.h>
#include <signal.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

JNIEXPORT jint JNICALL Java_com_yhvpn_app_ForkExecHelper_nativeForkExec(
        JNIEnv *env, jclass cls, jstring path, jobjectArray args, jint keepFd) {
    jsize count = (*env)->GetArrayLength(env, args);
    char **argv = calloc(count + 2, sizeof(char *));
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    argv[0] = strdup(file);
    for (jsize i = 0; i < count; i++) {
        jstring arg = (*env)->GetObjectArrayElement(env, args, i);
        const char *chars = (*env)->GetStringUTFChars(env, arg, NULL);
        argv[i + 1] = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, arg, chars);
    }
    /* SIGTERM stays blocked until the child has its default handler back, so that a kill
     * arriving before execv is not taken by the JVM's handler and lost. */
    sigset_t term;
    sigemptyset(&term);
    sigaddset(&term, SIGTERM);
    pthread_sigmask(SIG_BLOCK, &term, NULL);
    pid_t pid = fork();
    if (pid == 0) {
        signal(SIGTERM, SIG_DFL);
        pthread_sigmask(SIG_UNBLOCK, &term, NULL);
        /* Only the TUN descriptor and the standard streams reach tun2socks. */
        long max = sysconf(_SC_OPEN_MAX);
        for (int fd = 3; fd < max && fd < 65536; fd++) {
            if (fd != keepFd) close(fd);
        }
        fcntl(keepFd, F_SETFD, 0);
        execv(file, argv);
        _exit(127);
    }
    pthread_sigmask(SIG_UNBLOCK, &term, NULL);
    (*env)->ReleaseStringUTFChars(env, path, file);
    for (jsize i = 0; i <= count; i++) free(argv[i]);
    free(argv);
    return pid;
}

JNIEXPORT jint JNICALL Java_com_yhvpn_app_ForkExecHelper_nativeWaitPid(JNIEnv *env, jclass cls, jint pid) {
    int status;
    while (waitpid(pid, &status, 0) < 0) {
        if (errno != EINTR) return -1;
    }
    return WIFEXITED(status) ? WEXITSTATUS(status) : 128 + WTERMSIG(status);
}

JNIEXPORT void JNICALL Java_com_yhvpn_app_ForkExecHelper_kill(JNIEnv *env, jclass cls, jint pid) {
    kill(pid, SIGTERM);
}

JNIEXPORT void JNICALL Java_com_yhvpn_app_ForkExecHelper_debugNativeCrash(JNIEnv *env, jclass cls) {
    volatile int *nowhere = NULL;
    *nowhere = 1;
}
