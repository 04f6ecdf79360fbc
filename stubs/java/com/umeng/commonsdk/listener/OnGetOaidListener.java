// Stand-in for the Umeng common SDK's OnGetOaidListener (not served by any registry here).
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
