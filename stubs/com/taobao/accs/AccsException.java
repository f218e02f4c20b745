// Stand-in for com.taobao.accs.AccsException of the Taobao ACCS push channel (closed SDK served by no
// package registry): a small working replacement, the checked error of the ACCS calls.
package com.taobao.accs;

public class AccsException extends Exception {

    public AccsException(String message) {
        super(message);
    }
}
