// Stand-in for com.taobao.agoo.TaobaoRegister of the Taobao agoo push registration (closed SDK served by
// no package registry): a small working replacement that picks the ACCS config the push channel uses.
package com.taobao.agoo;

import android.content.Context;

import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsException;

public class TaobaoRegister {

    /** The push channel uses the ACCS config of this tag, which ACCSClient.init must have set up. */
    public static void setAccsConfigTag(Context context, String tag) throws AccsException {
        if (ACCSClient.getConfig(tag) == null) {
            throw new AccsException("no AccsClientConfig with tag " + tag + ", call ACCSClient.init first");
        }
    }
}
