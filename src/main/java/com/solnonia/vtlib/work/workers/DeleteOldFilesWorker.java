/*
 * Deletes files in the signature directories whose last change is older than the report retention
 * period, then has ErrorLogger remove old logs. Without external storage write permission, it
 * reports failure and touches nothing.
 */
package com.solnonia.vtlib.work.workers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.log.ErrorLogger;
import com.solnonia.vtlib.util.FileStorageUtils;

import java.io.File;
import java.util.List;


import org.joda.time.DateTime;

/**
 * Deletes old local files
 */

public final class DeleteOldFilesWorker extends Worker {
    public static final DeleteOldFilesCompanion companion = new DeleteOldFilesCompanion();

    @Override
    public Result doWork() {
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return Result.failure();
        } else {
            FileStorageUtils fileStorageUtils = FileStorageUtils.INSTANCE;
            Context context = this.getApplicationContext();
            List<File> dirs = fileStorageUtils.getSignatureDirs(context);
            context = this.getApplicationContext();
            int retentionDays = context.getResources().getInteger(R.integer.app_report_retention_days);
            // With a retention of 30 days, a file last modified 31 days ago is deleted and one
            // modified 29 days ago is kept.
            DateTime deleteFilesBeforeDate = DateTime.now().minusDays(retentionDays);

            for (File dir : dirs) {
                this.deleteOldFiles(dir, deleteFilesBeforeDate);
            }

            ErrorLogger.INSTANCE.deleteOldLogs();
            return Result.success();
        }
    }

    private final void deleteOldFiles(File file, DateTime deleteFilesBeforeDate) {
        // listFiles returns null for a plain file or an unreadable directory, which is then
        // skipped.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Recurses into subdirectories; directories themselves are never deleted, even
                // once emptied.
                if (child.isDirectory()) {
                    this.deleteOldFiles(child, deleteFilesBeforeDate);
                } else if (deleteFilesBeforeDate.isAfter(child.lastModified())) {
                    child.delete();
                }
            }
        }

    }

    public DeleteOldFilesWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    public static final class DeleteOldFilesCompanion {
        private DeleteOldFilesCompanion() {
        }
    }
}
