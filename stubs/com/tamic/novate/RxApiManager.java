// Stands in for com.tamic.novate.RxApiManager of the Novate HTTP client (not served by any package
// registry): a small working replacement keeping the running requests' subscribers by tag.
package com.tamic.novate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RxApiManager {

    private static final RxApiManager INSTANCE = new RxApiManager();
    private final Map<Object, BaseSubscriber> subscribers = new HashMap<>();

    public static RxApiManager get() {
        return INSTANCE;
    }

    public synchronized void add(Object tag, BaseSubscriber subscriber) {
        subscribers.put(tag, subscriber);
    }

    /** Forgets the subscriber once its request has finished. */
    synchronized void remove(BaseSubscriber subscriber) {
        Iterator<BaseSubscriber> it = subscribers.values().iterator();
        while (it.hasNext()) {
            if (it.next() == subscriber) {
                it.remove();
            }
        }
    }
}
