package reply;

import io.flutter.plugin.common.MethodChannel;

public final class ReplyHolder {
    public final MethodChannel.Result result;

    public ReplyHolder(MethodChannel.Result result) {
        this.result = result;
    }
}
