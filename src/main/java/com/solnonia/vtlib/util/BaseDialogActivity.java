/*
 * Provides a base for activities that look like a dialog: a message or custom view plus up to
 * three buttons. In onCreate it first pulls the app component, then the session manager and device
 * preferences from it, then the current foreground session. Next it builds a theme-wrapped
 * inflater, inflates a fixed layout and binds its views. All three buttons share one listener that
 * turns the clicked view's id into a ButtonType and calls onDialogButtonClick, which by default
 * just finishes. The bound fields stay null until onCreate runs, and their getters throw when read
 * earlier. onSaveInstanceState stores the changing-configuration mask so the next onCreate can
 * decide whether to recreate.
 */
package com.solnonia.vtlib.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseDialogActivity extends androidx.appcompat.app.AppCompatActivity {

    public static final Companion Companion = new Companion();
    /**
     * Bundle key under which onSaveInstanceState stores getChangingConfigurations(), read back in
     * onCreate.
     */
    private final String oldConfigKey = "KEY_OLD_CONFIG_ORIENTATION";
    /**
     * One listener instance is shared by all three buttons. It is built in the constructor and
     * attached in onCreate, after the buttons are bound.
     */
    private final View.OnClickListener clickListener;
    /**
     * This field and the view fields below are null until onCreate fills them. Their getters throw
     * UninitializedPropertyAccessException with the quoted name on earlier access.
     */
    private AppComponent appComponent;
    private UserSessionManager appState;
    private VtDevicePreferences devicePrefs;
    private LayoutInflater dialogInflater;
    private IUserSession userSession;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    private TextView messageView;
    private FrameLayout customPanel;
    private FrameLayout customFrame;

    /**
     * Tells onDialogButtonClick which button fired. ButtonTypeSwitchMap maps these constants to
     * switch case numbers.
     */
    public enum ButtonType {
        POSITIVE,
        NEGATIVE,
        NEUTRAL
    }

    public BaseDialogActivity() {
        clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The type starts as POSITIVE, so any view whose id matches neither the negative
                // nor the neutral button is reported as POSITIVE. The negative id is tested first,
                // so if two buttons shared an id, NEGATIVE would win.
                ButtonType buttonType = ButtonType.POSITIVE;
                Intrinsics.checkExpressionValueIsNotNull(view, "v");
                if (view.getId() == getNegativeButton(BaseDialogActivity.this).getId()) {
                    buttonType = ButtonType.NEGATIVE;
                } else if (view.getId() == getNeutralButton(BaseDialogActivity.this).getId()) {
                    buttonType = ButtonType.NEUTRAL;
                }
                BaseDialogActivity.this.onDialogButtonClick(view, buttonType);
            }
        };
    }

    /**
     * These static accessors take the activity explicitly so the anonymous listener can reach the
     * private button fields. They throw if the button was never bound.
     */
    public static final Button getNegativeButton(BaseDialogActivity $this) {
        Button button = $this.negativeButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("negative");
        }
        return button;
    }

    public static final Button getNeutralButton(BaseDialogActivity $this) {
        Button button = $this.neutralButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("neutral");
        }
        return button;
    }

    protected final AppComponent getAppComponent() {
        AppComponent appComponent = this.appComponent;
        if (appComponent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appComponent");
        }
        return appComponent;
    }

    protected final UserSessionManager getAppState() {
        UserSessionManager userSessionManager = this.appState;
        if (userSessionManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appState");
        }
        return userSessionManager;
    }

    protected final VtDevicePreferences getDevicePrefs() {
        VtDevicePreferences vtDevicePreferences = this.devicePrefs;
        if (vtDevicePreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("devicePrefs");
        }
        return vtDevicePreferences;
    }

    protected final LayoutInflater getDialogInflater() {
        LayoutInflater layoutInflater = this.dialogInflater;
        if (layoutInflater == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dialogActivityLayoutInflater");
        }
        return layoutInflater;
    }

    protected final IUserSession getUserSession() {
        IUserSession iUserSession = this.userSession;
        if (iUserSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userSession");
        }
        return iUserSession;
    }

    /**
     * Reads the algorithm from the session captured in onCreate on every call. A foreground
     * session switched later is not seen.
     */
    protected final IHosAlgorithm getHosAlgorithm() {
        IUserSession iUserSession = this.userSession;
        if (iUserSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userSession");
        }
        return iUserSession.getHosAlgorithm();
    }

    /**
     * Like getHosAlgorithm, this goes through the session captured in onCreate and throws if it is
     * null.
     */
    protected final IUserPreferenceUtil getUserPrefs() {
        IUserSession iUserSession = this.userSession;
        if (iUserSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userSession");
        }
        return iUserSession.getUserPreferences();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // A window feature must be requested before any content is added, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(1);
        super.onCreate(bundle);
        // Recreate when the previous instance was torn down by an orientation change.
        if (bundle != null && (bundle.getInt(oldConfigKey) & 128) == 128) {
            // recreate() returns normally, so the rest of onCreate still runs on this instance.
            recreate();
        }
        // The order matters: appState and devicePrefs come from appComponent, userSession comes
        // from appState, and applyThemeAndInflater needs devicePrefs.
        appComponent = VtApplication.Companion.getInstance().getAppComponent();
        AppComponent appComponent = this.appComponent;
        if (appComponent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appComponent");
        }
        UserSessionManager appSettings = appComponent.getUserSessionManager();
        // The Kotlin intrinsic throws IllegalStateException with this text if the component
        // returns null, so a missing manager fails here rather than later.
        Intrinsics.checkExpressionValueIsNotNull(appSettings, "appComponent.applicationState");
        appState = appSettings;
        appComponent = this.appComponent;
        if (appComponent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appComponent");
        }
        VtDevicePreferences devicePreferences = appComponent.getDevicePreferences();
        Intrinsics.checkExpressionValueIsNotNull(devicePreferences, "appComponent.devicePrefs");
        devicePrefs = devicePreferences;
        UserSessionManager userSessionManager = this.appState;
        if (userSessionManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appState");
        }
        // This is the foreground session at creation time. If it is null, every session getter
        // later throws UninitializedPropertyAccessException.
        userSession = userSessionManager.getForegroundSession();
        applyThemeAndInflater();
        LayoutInflater layoutInflater = this.dialogInflater;
        if (layoutInflater == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dialogActivityLayoutInflater");
        }
        // Inflating through the theme-wrapped inflater gives the layout the theme from device
        // preferences. A null root means no parent layout params are applied.
        setContentView(layoutInflater.inflate(R.layout.dialog_activity_layout, null));
        // A layout without one of these ids fails the null check with the quoted message before
        // the cast runs.
        View findViewById = findViewById(R.id.message);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.message)");
        messageView = (TextView) findViewById;
        findViewById = findViewById(R.id.standardPositiveBtn);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.standardPositiveBtn)");
        positiveButton = (Button) findViewById;
        findViewById = findViewById(R.id.standardCancelBtn);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.standardCancelBtn)");
        negativeButton = (Button) findViewById;
        findViewById = findViewById(R.id.standardNeutralBtn);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.standardNeutralBtn)");
        neutralButton = (Button) findViewById;
        findViewById = findViewById(R.id.customPanel);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.customPanel)");
        customPanel = (FrameLayout) findViewById;
        findViewById = findViewById(R.id.custom);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.custom)");
        customFrame = (FrameLayout) findViewById;
        // Each button is checked and then handed the shared listener, so a click on any of them
        // goes through the same id test.
        Button button = this.positiveButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("positive");
        }
        button.setOnClickListener(clickListener);
        button = this.negativeButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("negative");
        }
        button.setOnClickListener(clickListener);
        button = this.neutralButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("neutral");
        }
        button.setOnClickListener(clickListener);
        TextView textView = this.messageView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("message");
        }
        // Message text is aligned to the start edge, which follows the layout direction.
        textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
    }

    /**
     * The font style is forced onto this activity's own theme. The main theme id only reaches
     * views built by dialogInflater, because it is applied to a ContextThemeWrapper and not to the
     * activity. Reading devicePrefs here means it must be set before this call.
     */
    private void applyThemeAndInflater() {
        VtDevicePreferences vtDevicePreferences = this.devicePrefs;
        if (vtDevicePreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("devicePrefs");
        }
        int themeResId = vtDevicePreferences.getThemeResId();
        vtDevicePreferences = this.devicePrefs;
        if (vtDevicePreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("devicePrefs");
        }
        int fontStyleResId = vtDevicePreferences.getFontStyleResId();
        getTheme().applyStyle(fontStyleResId, true);
        LayoutInflater from = LayoutInflater.from(new androidx.appcompat.view.ContextThemeWrapper(this, themeResId));
        Intrinsics.checkExpressionValueIsNotNull(from, "LayoutInflater.from(themeWrapper)");
        dialogInflater = from;
    }

    /**
     * The caller supplies both text and a View visibility constant. The setters below work the
     * same way and must only be called after onCreate has bound the buttons.
     */
    protected final void setPositiveButton(String str, int i) {
        Intrinsics.checkParameterIsNotNull(str, "text");
        Button button = this.positiveButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("positive");
        }
        button.setText(str);
        button = this.positiveButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("positive");
        }
        button.setVisibility(i);
    }

    protected final void setNegativeButton(String str, int i) {
        Intrinsics.checkParameterIsNotNull(str, "text");
        Button button = this.negativeButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("negative");
        }
        button.setText(str);
        button = this.negativeButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("negative");
        }
        button.setVisibility(i);
    }

    protected final void setNeutralButton(String str, int i) {
        Intrinsics.checkParameterIsNotNull(str, "text");
        Button button = this.neutralButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("neutral");
        }
        button.setText(str);
        button = this.neutralButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("neutral");
        }
        button.setVisibility(i);
    }

    /**
     * Sets the text of the message view. setCustomView hides this view, so the text is not shown
     * once a custom view is added.
     */
    protected final void setMessage(String str) {
        Intrinsics.checkParameterIsNotNull(str, "message");
        TextView textView = this.messageView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("message");
        }
        textView.setText(str);
    }

    /**
     * Hides the message, shows the custom panel and appends the view to the inner frame. Calling
     * it twice stacks both views. A view that already has a parent makes addView throw
     * IllegalStateException.
     */
    protected final void setCustomView(View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        TextView textView = this.messageView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("message");
        }
        textView.setVisibility(View.GONE);
        FrameLayout frameLayout = this.customPanel;
        if (frameLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("customPanel");
        }
        frameLayout.setVisibility(View.VISIBLE);
        frameLayout = this.customFrame;
        if (frameLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("custom");
        }
        frameLayout.addView(view);
    }

    /**
     * By default every button closes the activity. Subclasses override this to act on the reported
     * ButtonType.
     */
    protected void onDialogButtonClick(View view, ButtonType buttonType) {
        Intrinsics.checkParameterIsNotNull(view, "v");
        Intrinsics.checkParameterIsNotNull(buttonType, "which");
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // The mask stored here lets the next onCreate tell which configuration change tore down
        // this instance.
        if (bundle != null) {
            bundle.putInt(this.oldConfigKey, getChangingConfigurations());
        }
        super.onSaveInstanceState(bundle);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
