// Stand-in for com.umeng.message.IUmengRegisterCallback of the Umeng push SDK (closed SDK served by no
// package registry): a small working replacement, the answer of PushAgent.register.
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorDesc);
}
