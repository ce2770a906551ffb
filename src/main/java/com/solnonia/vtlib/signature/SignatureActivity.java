/*
 * Hosts SignatureFragment in the activity's content container. The fragment is added only when
 * none is there, so a recreated activity keeps its restored fragment instead of stacking a second
 * one. It also keeps a lazily created map from view id to looked-up view.
 */
package com.solnonia.vtlib.signature;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.solnonia.vtlib.util.VtActivity;

import java.util.HashMap;

public final class SignatureActivity extends VtActivity {
    private HashMap viewCache;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // After a configuration change the fragment manager restores the old fragment, which makes
        // this null check false.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, (Fragment) SignatureFragment.Companion.newInstance()).commit();
        }
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Creates the map on first use, then returns a cached view or looks it up once and stores the
     * result. A null lookup is stored too, but reads back as null, so that id is looked up again
     * on the next call.
     */
    public View _$_findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
