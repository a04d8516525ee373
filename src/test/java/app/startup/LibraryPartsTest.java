/*
 * Covers three parts. AppInitializer finds ComponentInitializer classes in a metadata Bundle and
 * creates them dependencies first. Two adapters answer database calls, either through a
 * MethodChannel.Result or by appending to a batch reply list. ParcelWriter writes keyed fields
 * that a reader finds again with seekKey, including inside a nested writer. The nested
 * initializers log their names in the static created list, so the order of create() calls can be
 * checked.
 */
package app.startup;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import channel.MapMethodCall;
import channel.MethodCallAdapter;
import errors.InitializationException;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import parcel.ParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /**
     * Static because AppInitializer instantiates the initializers itself; it is cleared at the
     * start of the test that reads it.
     */
    static final List<String> created = new ArrayList<>();

    public static class Database implements ComponentInitializer {
        public Object create(Context context) { created.add("Database"); return "db"; }
        /**
         * Depends on Logging, so Logging has to be created first even though the bundle lists
         * Database first.
         */
        public List dependencies() { return List.of(Logging.class); }
    }

    public static class Logging implements ComponentInitializer {
        public Object create(Context context) { created.add("Logging"); return "log"; }
        public List dependencies() { return List.of(); }
    }

    public static class Loop implements ComponentInitializer {
        public Object create(Context context) { return null; }
        /**
         * Names itself as its own dependency, which discovery must reject as a cycle.
         */
        public List dependencies() { return List.of(Loop.class); }
    }

    static Bundle metadata(String... classNames) {
        Bundle bundle = new Bundle();
        for (String name : classNames) {
            bundle.putString(name, "androidx.startup");
        }
        // Every bundle also holds java.lang.Integer under another value and java.lang.String under
        // "androidx.startup". Since the first test still succeeds, discovery passes over both of
        // these entries.
        bundle.putString("java.lang.Integer", "other");
        bundle.putString("java.lang.String", "androidx.startup");
        return bundle;
    }

    @Test
    public void runsInitializersDependenciesFirstOnce() {
        created.clear();
        // Clears the static singleton so that an instance left by an earlier test is not reused.
        AppInitializer.instance = null;
        AppInitializer initializer = AppInitializer.getInstance(RuntimeEnvironment.getApplication());
        initializer.discoverComponents(metadata(Database.class.getName(), Logging.class.getName()));
        // Logging is discovered both directly and as Database's dependency, yet it is created only
        // once, and before Database.
        assertEquals(List.of("Logging", "Database"), created);
        // The value create() returns is stored under the initializer's class.
        assertEquals("db", initializer.initializedComponents.get(Database.class));
        assertSame(initializer, AppInitializer.getInstance(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void cycleOrUnknownClassFails() {
        // Built with the constructor, not the singleton, so a failure here leaves the shared
        // instance untouched.
        AppInitializer initializer = new AppInitializer(RuntimeEnvironment.getApplication());
        assertThrows(InitializationException.class, () -> initializer.discoverComponents(metadata(Loop.class.getName())));
        // A class name that cannot be loaded also fails, unlike java.lang.String, which is
        // loadable but is passed over.
        assertThrows(InitializationException.class, () -> initializer.discoverComponents(metadata("no.such.Initializer")));
    }

    @Test
    public void databaseOperationsRouteResultsAndErrors() {
        List<Object> sent = new ArrayList<>();
        MethodCallAdapter adapter = new MethodCallAdapter(new MethodCall("query", Map.of("sql", "SELECT 1", "transactionId", 3)),
                new MethodChannel.Result() {
                    public void success(Object result) { sent.add(result); }
                    public void error(String code, String message, Object details) { sent.add(code + ":" + message); }
                    public void notImplemented() { }
                });
        assertEquals("query", adapter.getMethod());
        assertEquals("SELECT 1", adapter.getArgument("sql"));
        assertTrue(adapter.hasTransactionId());
        adapter.getResultHandler().success(1);
        // sendError reports the fixed code "sqlite_error" with the given text as the message, so
        // the channel sees "sqlite_error:locked".
        adapter.getResultHandler().sendError("locked", null);
        assertEquals(List.of(1, "sqlite_error:locked"), sent);

        Map<String, Object> arguments = new HashMap<>();
        arguments.put("method", "execute");
        // With no transactionId key in the map and false passed, the outcomes are held back rather
        // than sent. appendResult then adds {"result": 7} and appendError adds an "error" map with
        // code, message and data.
        MapMethodCall batched = new MapMethodCall(arguments, false);
        assertFalse(batched.hasTransactionId());
        ArrayList reply = new ArrayList();
        batched.getResultHandler().success(7);
        batched.appendResult(reply);
        batched.getResultHandler().sendError("bad", "x");
        batched.appendError(reply);
        assertEquals(List.of(Map.of("result", 7),
                Map.of("error", Map.of("code", "sqlite_error", "message", "bad", "data", "x"))), reply);

        // Built with true and never answered, so neither append call adds anything; the list stays
        // at 2 entries.
        MapMethodCall wrapped = new MapMethodCall(arguments, true);
        wrapped.appendResult(reply);
        wrapped.appendError(reply);
        assertEquals(2, reply.size());
    }

    @Test
    public void writesKeyedParcelFields() {
        Parcel parcel = Parcel.obtain();
        ParcelWriter writer = new ParcelWriter(parcel);
        writer.beginKey(1);
        parcel.writeInt(10);
        writer.beginKey(2);
        parcel.writeString("two");
        writer.beginKey(3);
        ParcelWriter child = writer.nest();
        child.beginKey(1);
        parcel.writeInt(31);
        writer.beginKey(4);

        parcel.setDataPosition(0);
        // The first int of the parcel is 12 once all four keys are written.
        assertEquals(12, parcel.readInt());
        parcel.setDataPosition(0);
        ParcelWriter reader = new ParcelWriter(parcel);
        // The reader walks keys from the start. seekKey(2) leaves the position at the string that
        // was written after beginKey(2).
        assertTrue(reader.seekKey(2));
        assertEquals("two", parcel.readString());
        assertTrue(reader.seekKey(3));
        // A nested reader finds key 1 inside field 3 in the same way, landing on the 31.
        assertTrue(reader.nest().seekKey(1));
        assertEquals(31, parcel.readInt());
        parcel.recycle();
    }
}
