/*
 * Edits the comment of a media collection passed in the intent and hands the same collection back
 * as the activity result. The comment is stored in the collection's title, and the screen title
 * comes from its description. The item count is only shown and is never changed here.
 */
package com.solnonia.vtlib.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solnonia.vtlib.R;

/**
 * Shows the comment and photos of one item (extra "mediaMessage", a MediaCollection whose
 * description is the item's name). Save returns the collection with the edited comment as its
 * title; back returns nothing.
 */
public final class MediaReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_report);
        // The extra is required; without it the cast yields null and the next line throws.
        final MediaCollection collection = (MediaCollection) getIntent().getSerializableExtra("mediaMessage");
        setTitle(collection.getDescription());
        final EditText commentEt = findViewById(R.id.mediaReportCommentEt);
        commentEt.setText(collection.getTitle());
        ((TextView) findViewById(R.id.mediaReportCountTv)).setText(
                getString(R.string.media_report_photo_count, collection.getItems().size()));
        findViewById(R.id.mediaReportSaveBtn).setOnClickListener(v -> {
            collection.setTitle(commentEt.getText().toString());
            // The collection goes back under the same key it came in with, so the caller reads it
            // the same way; leaving by back keeps the default cancelled result.
            setResult(Activity.RESULT_OK, new Intent().putExtra("mediaMessage", collection));
            finish();
        });
    }
}
