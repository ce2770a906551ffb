package com.solnonia.vtlib.dialogs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The confirmation dialog reports its buttons to the fragment that asked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfirmationDialogTest {

    public static class AskingFragment extends Fragment {
        int resultCode = -99;
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    private AskingFragment clickButton(int which) {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        AskingFragment asking = new AskingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(asking, "asking").commitNow();
        Bundle extras = new Bundle();
        extras.putLong("dvirId", 7L);
        ConfirmationDialog dialog = ConfirmationDialog.newInstance("Delete", "Delete the DVIR?", extras);
        dialog.setTargetFragment(asking, 1);
        dialog.show(activity.getSupportFragmentManager(), "confirm");
        activity.getSupportFragmentManager().executePendingTransactions();
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
        return asking;
    }

    @Test
    public void positiveReturnsOkWithTheExtras() {
        AskingFragment asking = clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, asking.resultCode);
        assertEquals(7L, asking.data.getLongExtra("dvirId", -1L));
    }

    @Test
    public void negativeReturnsCanceled() {
        assertEquals(Activity.RESULT_CANCELED, clickButton(DialogInterface.BUTTON_NEGATIVE).resultCode);
    }
}
