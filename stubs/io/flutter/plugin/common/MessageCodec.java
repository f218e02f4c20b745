// Stand-in for io.flutter.plugin.common.MessageCodec of the Flutter engine (served by no package
// registry): a small working replacement. The in-process messenger hands over objects as they are, so
// nothing encodes or decodes; the type only says what a channel carries.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
