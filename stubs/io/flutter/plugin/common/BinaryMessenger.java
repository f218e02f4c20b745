// Stand-in for io.flutter.plugin.common.BinaryMessenger of the Flutter engine (served by no package
// registry): a small working replacement. Messages stay Java objects (no byte encoding); see
// InProcessMessenger for the implementation that plays the Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Java to Dart: a message on the named channel (an Envelope or null for event channels). */
    void send(String channel, Object message);

    /** Sets (or, with null, removes) the Java handler of the messages Dart sends on the channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
