/*
 * Shows the launching intent's "type" and "json" string extras in one text view, with type above
 * json, and closes the screen when the close button is tapped.
 */
package com.solnonia.vtlib.fcm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnonia.vtlib.R;

public final class FcmActivityDialog extends Activity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_fcm);
        // The launching intent must carry an extras bundle, and both reads come from that same
        // bundle; a missing key gives null, which prints as the text "null".
        Bundle jsonExtras = getIntent().getExtras();
        String json = jsonExtras.getString("json");
        Bundle typeExtras = getIntent().getExtras();
        String type = typeExtras.getString("type");
        TextView textView = (TextView) findViewById(R.id.fcm_activity_tv);
        textView.setText(type + "\n" + json);
        findViewById(R.id.fcm_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FcmActivityDialog.this.finish();
            }
        });
    }

}
