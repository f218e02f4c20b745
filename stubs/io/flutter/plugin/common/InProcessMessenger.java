// Part of the Flutter engine stand-in (io.flutter.*, served by no package registry): a small working
// replacement for the engine's messenger. It keeps the Java handlers by channel name and plays the Dart
// side in the same process: invoke a method, listen to an event channel, send a message, and read what
// the Java side answered or sent. Everything runs on the calling thread.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InProcessMessenger implements BinaryMessenger {

    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private final Map<String, List<Object>> sent = new HashMap<>();

    @Override
    public void send(String channel, Object message) {
        // Unlike the engine's messenger, which hands the message on to Dart, this only records it
        // for messages() to read.
        messages(channel).add(message);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Dart side: what the Java side sent on the channel so far, in order (a live list). */
    public List<Object> messages(String channel) {
        List<Object> list = sent.get(channel);
        if (list == null) {
            list = new ArrayList<>();
            sent.put(channel, list);
        }
        return list;
    }

    /** Dart side: a message to the channel's Java handler; with no handler the answer is null at once. */
    public Answer<Object> sendMessage(String channel, Object message) {
        return deliver(channel, message);
    }

    /** Dart side: a method call; the answer is an Envelope, or null when the method is not implemented. */
    public Answer<Envelope> invokeMethod(String channel, String method, Object arguments) {
        return deliver(channel, new MethodCall(method, arguments));
    }

    /**
     * Dart side: starts listening to an event channel (its StreamHandler.onListen runs) and returns the
     * live list of its events: Envelopes, and null once the stream has ended.
     */
    public List<Object> listen(String channel, Object arguments) {
        expectSuccess(channel, "listen", arguments);
        return messages(channel);
    }

    /** Dart side: stops listening to an event channel (its StreamHandler.onCancel runs). */
    public void cancel(String channel, Object arguments) {
        expectSuccess(channel, "cancel", arguments);
    }

    private void expectSuccess(String channel, String method, Object arguments) {
        Envelope answer = invokeMethod(channel, method, arguments).get();
        if (answer == null || answer.isError) {
            throw new IllegalStateException(method + " on " + channel + " failed: "
                    + (answer == null ? "no stream handler" : answer));
        }
    }

    @SuppressWarnings("unchecked")
    private <T> Answer<T> deliver(String channel, Object message) {
        final Answer<T> answer = new Answer<>();
        BinaryReply reply = new BinaryReply() {
            @Override
            public void reply(Object value) {
                if (answer.replied) {
                    throw new IllegalStateException("Reply already submitted");
                }
                answer.value = (T) value;
                answer.replied = true;
            }
        };
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
        return answer;
    }

    /** The Java side's answer; a handler may give it later (e.g. after a GPS fix), at most once. */
    public static final class Answer<T> {
        private boolean replied;
        private T value;

        public boolean isReplied() {
            return replied;
        }

        public T get() {
            return value;
        }
    }
}
