/*
 * Vertical banner view holding two independently shown strips: one for a disconnected vehicle bus,
 * and one labelled either personal conveyance or yard moves. The disable and connect buttons
 * forward taps to an optional Listener, while the close button only hides the disconnected strip
 * locally. setListener and bindListener write the same field, and the listener is read at tap
 * time, so it can be attached any time after construction.
 */
package com.solnonia.vtlib.vbus.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnonia.vtlib.R;

public final class NotificationBar extends LinearLayout {
    private Listener listener;
    private RelativeLayout vbusDisconnectedBar;
    private RelativeLayout PUandYMBar;

    public final Listener getListener() {
        return this.listener;
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public NotificationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the layout's views children of this bar, which the findViewById
        // calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.general_notification_bar, (ViewGroup) this, true);
        this.PUandYMBar = (RelativeLayout) this.findViewById(R.id.PUandYMNotificationRL);
        this.vbusDisconnectedBar = (RelativeLayout) this.findViewById(R.id.vbusDisconnectedNotificationBar);
        this.findViewById(R.id.disableBtn).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Read at click time so a listener bound after construction is used; with no
                // listener the tap is ignored.
                Listener listener = NotificationBar.this.getListener();
                if (listener != null) {
                    listener.onDisableBtn();
                }
            }
        });
        this.findViewById(R.id.connectBtn).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                Listener listener = NotificationBar.this.getListener();
                if (listener != null) {
                    listener.onConnectVbusBtn();
                }
            }
        });
        // Close needs no listener and just hides the disconnected strip.
        this.findViewById(R.id.closeBtn).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                NotificationBar.this.hideVbusDisconnected();
            }
        });
        // Fills the parent's width and wraps its height; being clickable, the bar consumes touches
        // instead of passing them to views beneath.
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.VERTICAL);
        this.setVisibility(View.VISIBLE);
        this.setClickable(true);
    }

    // PUBLIC METHODS

    public final void bindListener(Listener listener) {
        this.listener = listener;
    }

    public final void showVbusDisconnected() {
        vbusDisconnectedBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the strip either way; true selects the personal conveyance label, false the yard moves
     * label.
     */
    public final void showPersonalConveyance(boolean isPCEnabled) {
        PUandYMBar.setVisibility(View.VISIBLE);

        TextView message = (TextView) findViewById(R.id.notificationMessagePCYMTV);
        if (isPCEnabled) {
            message.setText(R.string.scd_personal_conveyance_label);
        } else {
            message.setText(R.string.scd_yard_moves_label);
        }
    }

    public final void hideVbusDisconnected() {
        // GONE rather than INVISIBLE, so the hidden strip takes no space and the bar shrinks.
        vbusDisconnectedBar.setVisibility(View.GONE);
    }

    public final void hidePersonalConveyance() {
        PUandYMBar.setVisibility(View.GONE);
    }

    public interface Listener {
        void onDisableBtn();

        void onConnectVbusBtn();
    }
}
