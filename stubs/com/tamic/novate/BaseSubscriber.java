// Stands in for com.tamic.novate.BaseSubscriber of the Novate HTTP client (not served by any package
// registry): a small working replacement, the callback of one request, called on the main thread.
package com.tamic.novate;

import android.content.Context;

public abstract class BaseSubscriber<T> {

    protected Context context;

    public BaseSubscriber(Context context) {
        this.context = context;
    }

    public abstract void onNext(T t);

    public abstract void onError(Throwable e);
}
