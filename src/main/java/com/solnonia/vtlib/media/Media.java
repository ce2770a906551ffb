package com.solnonia.vtlib.media;

import android.net.Uri;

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

    public Media(Uri uri) {
        this.absolutePath = uri.getPath();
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
