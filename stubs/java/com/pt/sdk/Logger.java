// Stand-in for the Pacific Track SDK's Logger (com.pt.sdk, SDK core missing from the tree): where the SDK logs.
package com.pt.sdk;

public interface Logger {
    void e(String tag, String msg);
    void e(String tag, String msg, Throwable tr);
    void w(String tag, String msg);
    void w(String tag, String msg, Throwable tr);
    void i(String tag, String msg);
    void i(String tag, String msg, Throwable tr);
    void d(String tag, String msg);
    void d(String tag, String msg, Throwable tr);
    void v(String tag, String msg);
    void v(String tag, String msg, Throwable tr);
}
