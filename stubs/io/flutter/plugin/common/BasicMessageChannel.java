// Stand-in for io.flutter.plugin.common.BasicMessageChannel of the Flutter engine (served by no package
// registry): a small working replacement. Messages pass through the messenger as objects; the codec
// only types them.
package io.flutter.plugin.common;

import android.util.Log;

public final class BasicMessageChannel<T> {

    private static final String TAG = "BasicMessageChannel#";

    private final BinaryMessenger messenger;
    private final String name;

    /**
     * The codec is ignored here; Flutter's channel encodes each message to bytes with it.
     */
    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Java to Dart. */
    public void send(T message) {
        messenger.send(name, message);
    }

    public void setMessageHandler(final MessageHandler<T> handler) {
        messenger.setMessageHandler(name, handler == null ? null : new BinaryMessenger.BinaryMessageHandler() {
            @Override
            @SuppressWarnings("unchecked")
            public void onMessage(Object message, final BinaryMessenger.BinaryReply reply) {
                try {
                    handler.onMessage((T) message, new Reply<T>() {
                        @Override
                        public void reply(T answer) {
                            reply.reply(answer);
                        }
                    });
                } catch (RuntimeException e) {
                    // as the engine does: log it and answer null
                    Log.e(TAG + name, "Failed to handle message", e);
                    reply.reply(null);
                }
            }
        });
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
