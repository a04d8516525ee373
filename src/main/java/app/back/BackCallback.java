/*
 * Wraps a BackDispatch as a navigation input. The constructor builds a VpnChannelHandler around
 * the given BackDispatch and a NavigationDispatcher around that handler, then registers this input
 * with that dispatcher. BackDispatch reaches the finished dispatcher through the public field.
 */
package app.back;

import navigation.NavigationDispatcher;
import navigation.NavigationInput;

public final class BackCallback extends NavigationInput {

     public final NavigationDispatcher dispatcher;

     public final BackDispatch owner;

     public BackCallback(BackDispatch backDispatch) {
          this.owner = backDispatch;
          VpnChannelHandler vpnChannelHandler = new VpnChannelHandler(backDispatch);
          NavigationDispatcher navigationDispatcher = new NavigationDispatcher(vpnChannelHandler);
          // Register this input with its own dispatcher.
          if (navigationDispatcher.inputs.add(this)) {
               // The processor hears about this input only when the set add returned true, so the
               // same input is never passed to it twice.
               navigationDispatcher.processor.addInput(navigationDispatcher, this, -1);
          }
          this.dispatcher = navigationDispatcher;
     }

     @Override
     public final void onEnabledChanged(boolean enabled) {
          // No action is needed when the enabled state changes.
     }
}
