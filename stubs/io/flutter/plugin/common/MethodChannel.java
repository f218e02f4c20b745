// Stand-in for io.flutter.plugin.common.MethodChannel of the Flutter engine (served by no package
// registry): a small working replacement. Dart's calls arrive from the messenger as MethodCall objects;
// the answer goes back as an Envelope, or null for notImplemented, as the engine does.
package io.flutter.plugin.common;

import android.util.Log;

public class MethodChannel {

    private static final String TAG = "MethodChannel#";

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Java to Dart: a method call, which the Dart side reads from the messenger; no answer is awaited. */
    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, new MethodCall(method, arguments));
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new BinaryMessenger.BinaryMessageHandler() {
            @Override
            public void onMessage(Object message, final BinaryMessenger.BinaryReply reply) {
                try {
                    handler.onMethodCall((MethodCall) message, new Result() {
                        @Override
                        public void success(Object result) {
                            reply.reply(Envelope.success(result));
                        }

                        @Override
                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                            reply.reply(Envelope.error(errorCode, errorMessage, errorDetails));
                        }

                        @Override
                        public void notImplemented() {
                            reply.reply(null);
                        }
                    });
                } catch (RuntimeException e) {
                    // as the engine does: an exception thrown by the handler goes back to Dart as an error
                    Log.e(TAG + name, "Failed to handle method call", e);
                    reply.reply(Envelope.error("error", e.getMessage(), Log.getStackTraceString(e)));
                }
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
