/*
 * Maps media attachment rows, each a file path plus the id of its owning model, to Media objects.
 * It also builds batched operations that bring an owner's stored media in line with a given list.
 * Subclasses bind it to one table's URI and column set, and the model_reference_id column links
 * each row to its owner. Deleting a row by id also removes the file at its stored path.
 */
package com.solnonia.vtlib.provider.dvir;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.collection.LongSparseArray;

import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.media.MediaUtils;
import com.solnonia.vtlib.provider.dao.ModelContentDao;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public class MediaDbHelper extends ModelContentDao<Media> {

    public MediaDbHelper(Context context, Uri uri, Set<String> availableColumns) {
        super(context, uri, availableColumns);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(uri, "uri");
        Intrinsics.checkParameterIsNotNull(availableColumns, "availableColumns");
    }

    /**
     * Stores the file path and owner id on top of the common columns.
     */
    @Override
    public ContentValues toContentValues(Media media) {
        Intrinsics.checkParameterIsNotNull(media, "model");
        ContentValues commonValues = commonValues(media);
        commonValues.put("absolute_path", media.getAbsolutePath());
        commonValues.put("model_reference_id", Long.valueOf(media.getModelReferenceId()));
        return commonValues;
    }

    /**
     * A NULL absolute_path fails this check.
     */
    @Override
    public Media fromCursor(Cursor cursor) {
        Intrinsics.checkParameterIsNotNull(cursor, "cursor");
        Media media = new Media();
        readCommonFields(cursor, media);
        String absolutePath = cursor.getString(cursor.getColumnIndex("absolute_path"));
        Intrinsics.checkExpressionValueIsNotNull(absolutePath, "cursor.getString(cursor.…ls.COLUMN_ABSOLUTE_PATH))");
        media.setAbsolutePath(absolutePath);
        media.setModelReferenceId(cursor.getLong(cursor.getColumnIndex("model_reference_id")));
        return media;
    }

    /** Deletes the media file from storage before removing its row. */
    @Override
    public int deleteById(long id) {
        Media media = (Media) findById(Long.valueOf(id));
        if (media != null) {
            MediaUtils.deleteFile(media.getAbsolutePath());
        }
        return super.deleteById(id);
    }

    /**
     * All media rows of one owner id, in no set order.
     */
    public final List<Media> getMediaForReference(long referenceId) {
        return queryList(getContentResolver().query(getUri(), null, "model_reference_id = ?", new String[]{String.valueOf(referenceId)}, null));
    }

    /**
     * One media row of the owner, with no sort order given, or whatever queryFirst returns when
     * there is none.
     */
    public final Media getFirstMediaForReference(long referenceId) {
        return (Media) queryFirst(getContentResolver().query(getUri(), null, "model_reference_id = ?", new String[]{String.valueOf(referenceId)}, null));
    }

    /**
     * Adds update or insert operations for the given media and delete operations
     * for stored media of the reference that are not in the list.
     */
    public final void addMediaOperations(List<ContentProviderOperation> operations, List<Media> mediaList, long referenceId, int referenceOperationIndex) {
        Intrinsics.checkParameterIsNotNull(operations, "operations");
        List<Media> storedMedia = getMediaForReference(referenceId);
        LongSparseArray<Media> removedMedia = new LongSparseArray<>(storedMedia.size());
        for (Media media : storedMedia) {
            removedMedia.put(media.getId(), media);
        }

        // A null list updates and inserts nothing, so every stored media of the owner is deleted.
        if (mediaList != null) {
            Iterator it = mediaList.iterator();
            while (it.hasNext()) {
                Media media = (Media) it.next();
                // Each item is pointed at the owner, which changes the caller's objects.
                media.setModelReferenceId(referenceId);
                // An item with no local id but an already stored server id takes that row's id, so
                // it is updated instead of inserted a second time.
                if (media.getId() == 0 && media.getServerId() > 0) {
                    Media existingMedia = (Media) findByServerId(Long.valueOf(media.getServerId()));
                    if (existingMedia != null) {
                        media.setId(existingMedia.getId());
                    }
                }
                if (media.getId() > 0) {
                    addUpdateOperation(operations, media);
                    removedMedia.remove(media.getId());
                } else {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(getUri()).withValues(toContentValues(media));
                    // A referenceId of 0 means the owner is inserted in this same batch, so the id
                    // comes from the operation at referenceOperationIndex.
                    if (media.getModelReferenceId() == 0) {
                        builder.withValueBackReference("model_reference_id", referenceOperationIndex);
                    }
                    ContentProviderOperation operation = builder.build();
                    Intrinsics.checkExpressionValueIsNotNull(operation, "builder.build()");
                    operations.add(operation);
                }
            }
        }

        // Row deletes for stored media missing from the list are appended after all other
        // operations.
        int removedCount = removedMedia.size();
        for (int index = 0; index < removedCount; index++) {
            operations.add(ModelContentDao.companion.newDeleteOperation(getUri(), removedMedia.keyAt(index)));
        }
    }

    /**
     * Writes one item only: unlike addMediaOperations it does no server-id matching and deletes
     * none of the owner's other media.
     */
    public final void addMediaOperation(List<ContentProviderOperation> operations, Media media, long referenceId, int referenceOperationIndex) {
        Intrinsics.checkParameterIsNotNull(operations, "operations");
        Intrinsics.checkParameterIsNotNull(media, "media");
        media.setModelReferenceId(referenceId);
        if (media.getId() > 0) {
            addUpdateOperation(operations, media);
            return;
        }
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(getUri()).withValues(toContentValues(media));
        if (media.getModelReferenceId() == 0) {
            builder.withValueBackReference("model_reference_id", referenceOperationIndex);
        }
        ContentProviderOperation operation = builder.build();
        Intrinsics.checkExpressionValueIsNotNull(operation, "builder.build()");
        operations.add(operation);
    }
}
