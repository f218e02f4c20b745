// Stands in for com.mylhyl.acp.AcpListener of the Acp permission library (not served by any package
// registry): a small working replacement.
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {

    void onGranted();

    void onDenied(List<String> permissions);
}
