/*
 * Bridges ContentResolver change notifications to a listener for one model. Call register to start
 * watching and unregister to stop. Between the two, every change under the dao's URI asks the dao
 * whether this model's row now has a newer version than the last one seen.
 */
package com.solnonia.hvat.observer;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.solnonia.hos.model.IModel;
import com.solnonia.vtlib.provider.dao.ModelContentDao;

/**
 * Watches one stored model while a screen edits it: when its row gets a newer version_num than the
 * one the screen loaded (a sync or another screen saved it), the listener hears of it once per version.
 * The model keeps its row id in id and its version in versionNum (ModelContentDao.readCommonFields).
 */
public class ModelChangeObserver<T> {

    public interface DataChangedListener {
        void onValuesChanged(long modelId, long version);
    }

    private final ContentResolver contentResolver;
    private final ModelContentDao<?> dao;
    private final long modelId;
    /**
     * Not final: it starts at the loaded model's version and advances to each newer one reported,
     * so repeated notifications for the same version are ignored.
     */
    private long version;
    private final DataChangedListener listener;
    /**
     * The Handler on the main looper delivers onChange, and so the listener call, on the main
     * thread.
     */
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            // Null means no newer version. For example, a model loaded at 3 and saved to 4 fires
            // the listener once with 4, and later notifications at 4 fire nothing.
            Long newer = dao.getVersionIfNewer(modelId, version);
            if (newer != null) {
                version = newer;
                listener.onValuesChanged(modelId, newer);
            }
        }
    };

    public ModelChangeObserver(ContentResolver contentResolver, ModelContentDao<?> dao, IModel model, DataChangedListener listener) {
        this.contentResolver = contentResolver;
        this.dao = dao;
        this.modelId = model.getId();
        this.version = model.getVersionNum();
        this.listener = listener;
    }

    public void register() {
        // Passing true also observes descendant URIs, so a change to any row's URI under the dao's
        // URI triggers the version check.
        contentResolver.registerContentObserver(dao.getUri(), true, observer);
    }

    public void unregister() {
        contentResolver.unregisterContentObserver(observer);
    }
}
