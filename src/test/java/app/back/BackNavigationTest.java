package app.back;

import static org.junit.Assert.*;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import navigation.NavigationDispatcher;
import navigation.NavigationInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackNavigationTest {
    final LifecycleHost host = new LifecycleHost();
    final BackDispatch dispatch = new BackDispatch(host);
    final List<Boolean> enabledChanges = new ArrayList<>();

    NavigationDispatcher dispatcher() {
        NavigationDispatcher dispatcher = dispatch.getDispatcher().dispatcher;
        dispatcher.processor.addInput(dispatcher, new NavigationInput() {
            public void onEnabledChanged(boolean enabled) {
                enabledChanges.add(enabled);
            }
        }, 0);
        return dispatcher;
    }

    @Test
    public void callbackFollowsItsOwnersLifecycle() {
        NavigationDispatcher dispatcher = dispatcher();
        LifecycleHost first = new LifecycleHost();
        LifecycleHost second = new LifecycleHost();
        BackPressedCallback firstCallback = new BackPressedCallback();
        BackPressedCallback secondCallback = new BackPressedCallback();
        dispatch.addCallback(first, firstCallback);
        dispatch.addCallback(second, secondCallback);
        assertEquals(List.of(secondCallback.handler, firstCallback.handler), new ArrayList<>(dispatcher.processor.handlerStack));
        assertSame(dispatcher, firstCallback.handler.dispatcher);

        first.lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        assertTrue(firstCallback.handler.enabled);
        first.lifecycle.setCurrentState(Lifecycle.State.CREATED);
        assertFalse(firstCallback.handler.enabled);
        assertEquals(List.of(true, false), enabledChanges);

        first.lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
        assertEquals(List.of(secondCallback.handler), new ArrayList<>(dispatcher.processor.handlerStack));
        assertFalse(dispatcher.handlers.contains(firstCallback.handler));
        assertNull(firstCallback.handler.dispatcher);
        assertEquals(0, first.lifecycle.getObserverCount());
    }

    @Test
    public void destroyedOwnerRegistersNothingAndRemovalDetaches() throws Exception {
        LifecycleHost destroyed = new LifecycleHost();
        destroyed.lifecycle.setCurrentState(Lifecycle.State.CREATED);
        destroyed.lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
        dispatch.addCallback(destroyed, new BackPressedCallback());
        assertTrue(dispatch.getDispatcher().dispatcher.handlers.isEmpty());

        LifecycleHost owner = new LifecycleHost();
        BackPressedCallback callback = new BackPressedCallback();
        dispatch.addCallback(owner, callback);
        callback.remove();
        assertEquals(0, owner.lifecycle.getObserverCount());
        assertTrue(dispatch.getDispatcher().dispatcher.processor.handlerStack.isEmpty());
        assertSame(dispatch.getDispatcher(), dispatch.getDispatcher());
    }

    @Test
    public void hostCreationConnectsTheBackInput() {
        new DeferredTask(0, host, dispatch).run();
        assertEquals(1, host.lifecycle.getObserverCount());
        assertFalse(dispatch.dispatcher.isInitialized());
        host.lifecycle.setCurrentState(Lifecycle.State.CREATED);
        assertTrue(dispatch.dispatcher.isInitialized());
        BackCallback input = dispatch.getDispatcher();
        assertTrue(input.dispatcher.inputs.contains(input));
    }
}
