package imaging;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** A method call with the Result that answers it. */
public final class MethodCallHolder {
    public final MethodCall call;
    public final MethodChannel.Result result;

    public MethodCallHolder(MethodCall call, MethodChannel.Result result) {
        this.call = call;
        this.result = result;
    }

    public final void reply(Object value) {
        result.success(value);
    }
}
