/*
 * Writes the thread name and full stack trace of an uncaught exception as UTF-8 text to a new file
 * in logDirectory. It then passes the same thread and throwable on to previousHandler when one was
 * given, so the default crash handling still runs.
 */
package app.events;

import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;

public final class CrashLogger implements Thread.UncaughtExceptionHandler {

    public final File logDirectory;

    public final Thread.UncaughtExceptionHandler previousHandler;

    public CrashLogger(
        File logDirectory,
        Thread.UncaughtExceptionHandler previousHandler) {
        
        this.logDirectory = logDirectory;
        
        this.previousHandler = previousHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        // Writing the crash report is best-effort; failures are ignored.
        try {
            long now = System.currentTimeMillis();
            // The name embeds the current epoch milliseconds, as kotlin-<millis>.crash, so
            // separate crashes get separate files unless two happen in the same millisecond.
            File crashFile = new File(logDirectory, "kotlin-" + now + ".crash");
            String threadName = thread.getName();
            Intrinsics.checkNotNull(throwable);
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            printWriter.flush();
            String stackTrace = stringWriter.toString();
            Intrinsics.checkNotNullExpressionValue(stackTrace, "toString(...)");
            String text = "Thread: " + threadName + "\n" + stackTrace;
            Charset charset = Charsets.UTF_8;
            Intrinsics.checkNotNullParameter(text, "text");
            Intrinsics.checkNotNullParameter(charset, "charset");
            // If the write fails, closeFinally closes the stream with the write error attached and
            // the error is rethrown, and the outer catch swallows it when it is an Exception.
            FileOutputStream stream = new FileOutputStream(crashFile);
            try {
                FilesKt.writeTextImpl(stream, text, charset);
            } catch (Throwable writeError) {
                CloseableKt.closeFinally(stream, writeError);
                throw writeError;
            }
            stream.close();
        } catch (Exception ignored) {
        }
        // This runs even when the log could not be written, because the write errors are caught
        // above.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
