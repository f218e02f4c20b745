// Stand-in for io.flutter.plugin.common.StandardMessageCodec of the Flutter engine (served by no package
// registry): a small working replacement; channels carry null, Boolean, Number, String, List and Map as is.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {

    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
