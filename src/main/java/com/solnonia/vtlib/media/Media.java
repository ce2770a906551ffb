/*
 * Holds a local file path together with the owning record's id. The constructor turns a picked or
 * captured URI into a file path, and getFileName derives the file name from that path. Being
 * Serializable, a Media can be put into an Intent extra.
 */
package com.solnonia.vtlib.media;

import android.net.Uri;
import android.os.Environment;

import com.solnonia.vtlib.model.impl.Model;

import java.io.File;
import java.io.Serializable;

/**
 * A photo or signature file stored on the device, attached to the record whose local id is
 * modelReferenceId. The server knows it by its file name.
 */
public class Media extends Model implements Serializable {
    private String absolutePath;
    private long modelReferenceId;

    public Media() {
    }

    /** The file of a file: URI, or the one the app's FileProvider content URI names under its "external" root (xml/file_paths). */
    public Media(Uri uri) {
        String path = uri.getPath();
        // Only a content URI whose path starts with /external/ is rewritten, so a path of
        // /external/DCIM/p.jpg becomes DCIM/p.jpg under the external storage directory. Any other
        // URI keeps getPath unchanged, which can be null.
        this.absolutePath = "content".equals(uri.getScheme()) && path.startsWith("/external/")
                ? new File(Environment.getExternalStorageDirectory(), path.substring("/external/".length())).getPath() : path;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public long getModelReferenceId() {
        return modelReferenceId;
    }

    public void setModelReferenceId(long modelReferenceId) {
        this.modelReferenceId = modelReferenceId;
    }

    /**
     * The last part of the path, e.g. "sig_1.png" for "/files/sig/sig_1.png"; null without a path.
     */
    public String getFileName() {
        return absolutePath == null ? null : new File(absolutePath).getName();
    }
}
