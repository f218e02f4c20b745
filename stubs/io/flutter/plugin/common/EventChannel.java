// Stand-in for io.flutter.plugin.common.EventChannel of the Flutter engine (served by no package
// registry): a small working replacement. As in the engine, Dart's "listen"/"cancel" arrive as method
// calls on the channel, and each event goes to Dart as a message: an Envelope, or null for end of stream.
package io.flutter.plugin.common;

import android.util.Log;

public final class EventChannel {

    private static final String TAG = "EventChannel#";

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(final StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new BinaryMessenger.BinaryMessageHandler() {
            private Sink activeSink;

            @Override
            public void onMessage(Object message, BinaryMessenger.BinaryReply reply) {
                // Dart's call arrives here as a MethodCall object and is simply cast, whereas the
                // engine receives bytes and decodes them with the channel's method codec; this
                // stub has no codec at all.
                MethodCall call = (MethodCall) message;
                if ("listen".equals(call.method)) {
                    if (activeSink != null) {
                        // a second listen first ends the previous stream, as the engine does
                        cancel(null);
                    }
                    activeSink = new Sink();
                    try {
                        handler.onListen(call.arguments, activeSink);
                        reply.reply(Envelope.success(null));
                    } catch (RuntimeException e) {
                        activeSink = null;
                        Log.e(TAG + name, "Failed to open event stream", e);
                        reply.reply(Envelope.error("error", e.getMessage(), null));
                    }
                } else if ("cancel".equals(call.method)) {
                    if (activeSink == null) {
                        reply.reply(Envelope.error("error", "No active stream to cancel", null));
                        return;
                    }
                    reply.reply(cancel(call.arguments));
                } else {
                    reply.reply(null);
                }
            }

            private Envelope cancel(Object arguments) {
                activeSink = null;
                try {
                    handler.onCancel(arguments);
                    return Envelope.success(null);
                } catch (RuntimeException e) {
                    Log.e(TAG + name, "Failed to close event stream", e);
                    return Envelope.error("error", e.getMessage(), null);
                }
            }

            /** Sends while it is the active sink and the stream has not ended. */
            final class Sink implements EventSink {
                private boolean ended;

                private void emit(Envelope event) {
                    if (!ended && activeSink == this) {
                        // The Envelope object itself is sent, whereas the engine encodes each
                        // event with the channel's codec before sending it.
                        messenger.send(name, event);
                    }
                }

                @Override
                public void success(Object event) {
                    emit(Envelope.success(event));
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    emit(Envelope.error(errorCode, errorMessage, errorDetails));
                }

                @Override
                public void endOfStream() {
                    if (!ended && activeSink == this) {
                        ended = true;
                        messenger.send(name, null);
                    }
                }
            }
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
