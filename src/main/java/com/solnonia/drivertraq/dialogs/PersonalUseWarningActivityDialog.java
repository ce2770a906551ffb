/*
 * Activity that shows a non-cancelable personal-use warning dialog, and on each start sets the
 * preference for showing it to false for the current session. Yes only closes the activity. No
 * posts a ClearPersonalUseEvent built from the sticky VbusDataEvent's data and the current time,
 * then closes. A local broadcast with the finish action starts a two-minute timer that does the
 * same as No if the activity has not finished by then. The dialog is rebuilt in onStart and
 * dismissed in onStop, while the receiver lives from onCreate to onDestroy.
 */
package com.solnonia.drivertraq.dialogs;

import com.solnonia.vtlib.R;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.button.MaterialButton;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.driverevent.ClearPersonalUseEvent;
import com.solnonia.vtlib.events.VbusDataEvent;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public final class PersonalUseWarningActivityDialog extends AppCompatActivity {

    /**
     * Registered in onCreate and unregistered in onDestroy, so it hears the finish action for the
     * whole life of the activity, including while it is stopped.
     */
    private BroadcastReceiver finishReceiver;
    private Dialog dialog;
    /**
     * Session read in onStart; both the preference update and every posted ClearPersonalUseEvent
     * use it.
     */
    private IUserSession userSession;
    public static final Companion companion = new Companion(null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finishReceiver = new BroadcastReceiver() {
            @SuppressLint("CheckResult")
            @Override
            public void onReceive(Context context, Intent intent) {
                // If the dialog is still open two minutes later, clear personal use and close it
                Observable.timer(2L, TimeUnit.MINUTES).subscribe(new Consumer<Long>() {
                    @Override
                    public final void accept(Long l) {
                        onTimerFired(l);
                    }

                    private final void onTimerFired(Long l) {
                        // Skips clearing when a button has already finished the activity, so a No
                        // tap followed by the timer does not post the event twice.
                        if (!isFinishing()) {
                            VbusData vbusData = EventBus.getDefault()
                                    .getStickyEvent(VbusDataEvent.class)
                                    .getVbusData();

                            DateTime now = DateTime.now();
                            Intrinsics.checkExpressionValueIsNotNull(now, "DateTime.now()");
                            new ClearPersonalUseEvent(
                                    userSession,
                                    vbusData,
                                    now,
                                    null,
                                    8,
                                    null
                            ).post();

                            finish();
                        }
                    }
                });
            }
        };
        // Registered only with the local broadcast manager, so only in-app broadcasts with exactly
        // this action start the timer.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(
                        finishReceiver,
                        new IntentFilter("ACTION_FINISH_PERSONAL_USE_WARNING_DIALOG")
                );
    }

    @Override
    protected void onStart() {
        super.onStart();

        final AppComponent appComponent = VtApplication.Companion.getInstance().getAppComponent();

        userSession = appComponent.getUserSessionManager().getUserSession();
        // Sets the show-warning preference to false for this session as soon as the warning
        // appears, before the driver answers.
        appComponent.getDevicePreferences().setShowPersonalUseWarningDialog(userSession, false);

        View view = getLayoutInflater().inflate(R.layout.dailog_personal_use_warning, null);

        MaterialButton yesBtn = view.findViewById(R.id.personalUseYesBtn);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Yes posts nothing and only closes the activity.
                finish();
            }
        });

        MaterialButton noBtn = view.findViewById(R.id.personalUseNoBtn);
        noBtn.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Builds the same event the timer posts: the latest sticky VbusDataEvent's data
                // and the current time, for the session read in onStart.
                VbusData vbusData = EventBus.getDefault()
                        .getStickyEvent(VbusDataEvent.class)
                        .getVbusData();

                DateTime now = DateTime.now();
                Intrinsics.checkExpressionValueIsNotNull(now, "DateTime.now()");

                new ClearPersonalUseEvent(
                        userSession,
                        vbusData,
                        now,
                        null,
                        8,
                        null
                ).post();

                finish();
            }
        });

        // Back and outside touches cannot close the dialog, so it closes only through the buttons,
        // the timer, or the activity stopping.
        AlertDialog dialog =
                new AlertDialog.Builder(this)
                        .setView(view)
                        .setCancelable(false)
                        .create();
        Intrinsics.checkExpressionValueIsNotNull(dialog, "AlertDialog.Builder(this\u2026                .create()");

        this.dialog = (Dialog) dialog;

        Dialog d = this.dialog;
        if (d == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dialog");
        }
        d.setCanceledOnTouchOutside(false);
        d = this.dialog;
        if (d == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dialog");
        }
        d.show();
    }

    @Override
    protected void onStop() {
        // Pairs with the show in onStart, which builds a new dialog on every start.
        super.onStop();
        Dialog d = this.dialog;
        if (d == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dialog");
        }
        d.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.finishReceiver);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(Object defaultConstructorMarker) {
            this();
        }
    }
}
