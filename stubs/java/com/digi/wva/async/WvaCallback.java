// Stand-in for the Digi WVA library's WvaCallback (com.digi.wva.async, wvalib 2.x, not served): the callback of an asynchronous WVA call.
package com.digi.wva.async;

public abstract class WvaCallback<T> {
    public abstract void onResponse(Throwable error, T response);

    public boolean runsOnUiThread() {
        return false;
    }
}
