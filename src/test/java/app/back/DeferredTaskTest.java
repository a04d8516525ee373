/*
 * Runs DeferredTask with different leading integers and checks that each one hands its payload to
 * the right target. 7 compresses an image and answers a MethodChannel.Result, 1 pushes
 * connectivity to a receiver, 2 and 8 answer a reply, 3 and 4 drive the request queue, and 9
 * delivers a Typeface. Every callback the tests pass appends to the shared answers list, so each
 * assertion reads both what was delivered and in what order. All tasks run synchronously through
 * run(), so answers is complete when run() returns.
 */
package app.back;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.ExifInterface;

import org.robolectric.RuntimeEnvironment;

import dev.fluttercommunity.plus.connectivity.ConnectivityBroadcastReceiver;
import encoder.ImageEncoder;
import imaging.MethodCallHolder;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import registry.EncoderRegistry;
import reply.ReplyHolder;
import requests.RequestHandle;
import requests.RequestNode;
import requests.RequestQueue;
import requests.ServiceStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeferredTaskTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    final List<Object> answers = new ArrayList<>();
    final MethodChannel.Result result = new MethodChannel.Result() {
        public void success(Object value) { answers.add(value); }
        // Only the error code is recorded, so an error and a success carrying the same value look
        // alike here.
        public void error(String code, String message, Object details) { answers.add(code); }
        public void notImplemented() { answers.add("notImplemented"); }
    };

    /**
     * Reads the last answer straight after run(), which works only because run() answers on the
     * calling thread. The 90, true, false and 1 are fixed for every call; only size, rotation and
     * format vary.
     */
    Object compress(byte[] image, int width, int height, int rotation, int format) {
        MethodCallHolder holder = new MethodCallHolder(new MethodCall("compressWithList",
                List.of(image, width, height, 90, rotation, true, format, false, 1)), result);
        new DeferredTask(7, holder, RuntimeEnvironment.getApplication()).run();
        return answers.get(answers.size() - 1);
    }

    @Test
    public void compressesWithTheExifRotation() throws Exception {
        // 40x20 pixels, EXIF orientation 6: shown turned a quarter.
        byte[] photo;
        try (InputStream in = getClass().getResourceAsStream("/rotated.jpg")) {
            photo = in.readAllBytes();
        }
        // The stored 40x20 photo stands upright as 20x40, and asking for 10x20 gives a JPEG of
        // exactly 10x20.
        byte[] jpeg = (byte[]) compress(photo, 10, 20, 0, 0);
        Bitmap out = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(10, out.getWidth());
        assertEquals(20, out.getHeight());

        // Format 1 with a further 180 turn gives a PNG that keeps the upright 20x40 rather than
        // the asked 20x10; a half turn does not swap the sides.
        byte[] png = (byte[]) compress(photo, 20, 10, 180, 1);
        // 0x89 is the first byte of the PNG signature.
        assertEquals(0x89, png[0] & 0xff);
        out = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(20, out.getWidth());
        assertEquals(40, out.getHeight());

        // Format 2 ends in a null answer, and so does an encoder that throws IOException,
        // registered under key 99.
        assertNull(compress(photo, 10, 20, 0, 2));
        EncoderRegistry.encoders.put(99, (ImageEncoder) (context, bytes, output, w, h, q, r, keep, sample) -> {
            throw new java.io.IOException("disk full");
        });
        assertNull(compress(photo, 10, 20, 0, 99));
        // EncoderRegistry.encoders is static and shared by other tests, so the extra encoder must
        // be taken out again.
        EncoderRegistry.encoders.remove(99);
    }

    @Test
    public void keepsTheExifWhenAsked() throws Exception {
        byte[] photo;
        try (InputStream in = getClass().getResourceAsStream("/rotated.jpg")) {
            photo = in.readAllBytes();
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        ((ImageEncoder) EncoderRegistry.encoders.get(0)).encode(RuntimeEnvironment.getApplication(),
                photo, out, 40, 20, 80, 0, true, 2);
        byte[] jpeg = out.toByteArray();
        // Orientation 6 survives, and the width is 20, which is half the stored 40, not half the
        // upright 20. So the pixels stay unturned and the EXIF tag still carries the turn.
        assertEquals(6, new ExifInterface(new ByteArrayInputStream(jpeg)).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        assertEquals(20, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void sendsConnectivityAndReplies() {
        ConnectivityBroadcastReceiver receiver = new ConnectivityBroadcastReceiver();
        // Sent before onListen, while the receiver has no sink, so "none" never reaches answers.
        new DeferredTask(1, receiver, List.of("none")).run();
        receiver.onListen(null, answers::add);
        new DeferredTask(1, receiver, List.of("wifi")).run();
        new DeferredTask(2, new ReplyHolder(result), "held").run();
        new DeferredTask(8, result, "pending").run();
        // A null target is skipped without an exception; the expected list ends at "pending".
        new DeferredTask(8, null, "nobody").run();
        assertEquals(List.of(List.of("wifi"), "held", "pending"), answers);
    }

    @Test
    public void queuesRequests() {
        RequestQueue queue = new RequestQueue();
        RequestNode done = new RequestNode(() -> answers.add("done completed"));
        RequestHandle doneHandle = new RequestHandle("a", () -> answers.add("cancel hook"), new RequestHandle.State(ServiceStatus.DONE));
        // A node given a handle whose state is DONE gets that handle attached. The handle's cancel
        // hook runs first, then the node's completion.
        new DeferredTask(3, done, doneHandle).run();
        assertSame(doneHandle, done.handle);
        assertEquals(List.of("cancel hook", "done completed"), answers);

        RequestNode waiting = new RequestNode(() -> answers.add("waiting completed"));
        waiting.handle = new RequestHandle("b", () -> { }, new RequestHandle.State(ServiceStatus.PENDING));
        queue.handles.put("a", doneHandle);
        queue.handles.put("b", waiting.handle);
        // A PENDING node is queued, and its handle is dropped from handles under key "b".
        new DeferredTask(4, queue, waiting).run();
        assertTrue(queue.nodes.contains(waiting));
        assertFalse(queue.handles.containsKey("b"));

        // A node that is already done completes again ("done completed" a second time). It is not
        // queued, and key "a" stays in handles.
        new DeferredTask(4, queue, done).run();
        assertTrue(queue.handles.containsKey("a"));
        assertEquals(List.of(waiting), new ArrayList<>(queue.nodes));
        waiting.handle.state = new RequestHandle.State(ServiceStatus.DONE);
        // Once the waiting node's state is DONE, the same task takes it out of nodes and completes
        // it, leaving the queue empty.
        new DeferredTask(4, queue, waiting).run();
        assertTrue(queue.nodes.isEmpty());
        assertEquals(List.of("cancel hook", "done completed", "done completed", "waiting completed"), answers);
    }

    @Test
    public void deliversALoadedFont() {
        // The cast makes the method reference a fonts.TypefaceReceiver; task 9 passes the Typeface
        // to it unchanged.
        new DeferredTask(9, (fonts.TypefaceReceiver) answers::add, Typeface.MONOSPACE).run();
        assertEquals(List.of(Typeface.MONOSPACE), answers);
    }
}
