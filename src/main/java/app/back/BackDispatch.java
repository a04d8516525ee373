/*
 * Registers lifecycle-bound back callbacks on a navigation dispatcher that is built lazily. The
 * constructor sets up a Lazy, and the BackCallback, with its NavigationDispatcher, comes into
 * being on the first getDispatcher call. addCallback wraps each callback in a handler, pushes that
 * handler to the front of the processor's handler stack and hands its enabling and removal to a
 * LifecycleCleanup observer on the owner's lifecycle.
 */
package app.back;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import navigation.NavigationDispatcher;
import navigation.NavigationProcessor;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class BackDispatch {

     public final BackHost host;

     public final Lazy dispatcher;

     public BackDispatch(BackHost host) {
          this.host = host;
          // getDispatcher casts the lazy value to BackCallback, so this initializer must yield
          // one, or every later call throws ClassCastException.
          dispatcher = LazyKt.lazy(new DispatcherInitializer(0, this));
     }

     public final void addCallback(LifecycleOwner owner, BackPressedCallback callback) {
          Lifecycle lifecycle = owner.getLifecycle();
          // A destroyed owner gets nothing registered, because LifecycleCleanup removes the
          // handler only on ON_DESTROY, which such an owner will not send again.
          if (((LifecycleRegistry) lifecycle).getCurrentState() == Lifecycle.State.DESTROYED) {
               return;
          }
          NavigationHandler handler = callback.createNavigationEventHandler(new OwnedCallback(owner, callback));
          // The handler starts disabled and is switched on by LifecycleCleanup when the owner
          // reaches ON_START.
          handler.setEnabled(false);
          NavigationDispatcher navigationDispatcher = getDispatcher().dispatcher;
          if (navigationDispatcher.handlers.add(handler)) {
               NavigationProcessor processor = navigationDispatcher.processor;
               if (handler.dispatcher != null) {
                    throw new IllegalArgumentException("Handler '" + handler + "' is already registered with a dispatcher");
               }
               // addFirst puts the newest handler at the front of the stack, ahead of those
               // registered earlier.
               processor.handlerStack.addFirst(handler);
               handler.dispatcher = navigationDispatcher;
               processor.updateEnabledState();
          }
          // The observer is attached even when the handler was already in the set. Passing it to
          // addCallback lets closing the callback detach it.
          LifecycleCleanup lifecycleCleanup = new LifecycleCleanup(handler, this, lifecycle);
          lifecycle.addObserver(lifecycleCleanup);
          callback.addCloseable(lifecycleCleanup);
     }

     public final BackCallback getDispatcher() {
          return (BackCallback) this.dispatcher.getValue();
     }
}
