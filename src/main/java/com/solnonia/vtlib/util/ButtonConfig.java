/*
 * Defines the fixed button layouts for two menus, a driver options menu and a main dashboard menu.
 * Each layout is a map from a tag string to a spec that holds a button type and a label. The
 * static initializer reads the tags from string resources through the application instance, fills
 * both maps with ButtonMapBuilder, and wraps them in one ButtonConfig stored as both instance and
 * DEFAULT_BUTTONS. Callers look up a spec by tag and resolve its label against a Context only when
 * they need the text.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.res.Resources;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.VtApplication;

import java.util.HashMap;
import java.util.Map;

public class ButtonConfig {

    static final ButtonConfig instance;

    /** The layout used when the account sets none, or sets one that cannot be read. */
    public static final ButtonConfig DEFAULT_BUTTONS;

    static {
        // This runs when the class is first loaded, so VtApplication's instance must already be
        // set by then. The tags come from resources, so changing a tag string changes the lookup
        // key, and two equal tags would leave only the later spec in the map.
        Resources resources = VtApplication.Companion.getInstance().getResources();

        // Driver Options button map
        ButtonMap driverOptions = new ButtonMap.ButtonMapBuilder()
                .button(resources.getString(R.string.driver_options_btn0_tag),
                        new ButtonSpec(ButtonType.EQUIPMENT, R.string.do_switch_equipment))
                .button(resources.getString(R.string.driver_options_btn1_tag),
                        new ButtonSpec(ButtonType.SHIPPING_DOCS, R.string.do_shipping_docs))
                .button(resources.getString(R.string.driver_options_btn2_tag),
                        new ButtonSpec(ButtonType.REMARK, R.string.do_remark))
                .button(resources.getString(R.string.driver_options_btn3_tag),
                        new ButtonSpec(ButtonType.LOGON_CODRIVER, R.string.do_logon_co_driver))
                .button(resources.getString(R.string.driver_options_btn4_tag),
                        new ButtonSpec(ButtonType.GAIN_TIME, R.string.do_gain_time))
                .button(resources.getString(R.string.driver_options_btn5_tag),
                        new ButtonSpec(ButtonType.EXCEPTION, R.string.do_exception))
                .button(resources.getString(R.string.driver_options_btn6_tag),
                        new ButtonSpec(ButtonType.DATA_TRANSFER, R.string.main_hos_data_transfer))
                .button(resources.getString(R.string.driver_options_btn7_tag),
                        new ButtonSpec(ButtonType.SWITCH_CODRIVER, R.string.do_switch_co_driver))
                .button(resources.getString(R.string.driver_options_btn8_tag),
                        new ButtonSpec(ButtonType.RETURN_TO_HOS, R.string.do_return_hos_main))
                .button(resources.getString(R.string.driver_options_btn9_tag),
                        new ButtonSpec(ButtonType.DOCUMENT, R.string.do_add_document))
                .build();

        //Main Hos button menu
        ButtonMap dashboardButtons = new ButtonMap.ButtonMapBuilder()
                .button(resources.getString(R.string.main_dashboard_btn0_tag),
                        new ButtonSpec(ButtonType.RECAP, R.string.recap))
                .button(resources.getString(R.string.main_dashboard_btn1_tag),
                        new ButtonSpec(ButtonType.ROADSIDE_INSPECTION, R.string.do_roadside_inspection_caps))
                .button(resources.getString(R.string.main_dashboard_btn2_tag),
                        new ButtonSpec(ButtonType.OPTIONS, R.string.main_hos_driver_options))
                .button(resources.getString(R.string.main_dashboard_btn3_tag),
                        new ButtonSpec(ButtonType.LOGS, R.string.main_hos_logs))
                .button(resources.getString(R.string.main_dashboard_btn4_tag),
                        new ButtonSpec(ButtonType.DVIR, R.string.main_hos_dvir))
                .button(resources.getString(R.string.main_dashboard_btn5_tag),
                        new ButtonSpec(ButtonType.SHIFT_CYCLE, R.string.main_hos_shift_cycle))
                .build();

        // Both fields hold the same object, so code that uses either one sees the same two maps.
        instance = new ButtonConfig(driverOptions, dashboardButtons);
        DEFAULT_BUTTONS = instance;
    }

    public enum ButtonType {
        GAIN_TIME,
        EQUIPMENT,
        SHIPPING_DOCS,
        REMARK,
        ROADSIDE_INSPECTION,
        LOGON_CODRIVER,
        EXCEPTION,
        SWITCH_CODRIVER,
        RETURN_TO_HOS,
        DOCUMENT,
        RECAP,
        DATA_TRANSFER,
        OPTIONS,
        SHIFT_CYCLE,
        LOGS,
        DVIR,
    }

    /**
     * A spec built from text keeps labelResId at 0, and one built from a resource id keeps label
     * null; getLabel checks label first to tell them apart.
     */
    public static class ButtonSpec {
        private int labelResId;
        private String label;
        private final ButtonType type; // one of the known button types

        ButtonSpec(ButtonType type, int labelResId) {
            this.type = type;
            this.labelResId = labelResId;
        }

        ButtonSpec(ButtonType type, String label) {
            this.type = type;
            this.label = label;
        }

        public ButtonType getType() {
            return type;
        }

        // Returns label text, or null if the label resource is missing
        public String getLabel(Context context) {
            // The label is resolved here, not in the constructor, so the text follows the given
            // Context's resources. For example, a spec made with R.string.recap returns that
            // string, and an id with no resource returns null instead of throwing.
            if (label == null) {
                try {
                    return context.getResources().getString(labelResId);
                } catch (Resources.NotFoundException ignore) {
                    return null;
                }
            }

            return label;
        }
    }

    /**
     * This wraps the builder's own map: it is shared, not copied, so a later button() call on the
     * same builder would change an already built ButtonMap.
     */
    public static class ButtonMap {
        private final Map<String, ButtonSpec> buttons; // Map button tag and it's buttonSpec

        private ButtonMap(ButtonMapBuilder builder) {
            buttons = builder.buttons;
        }

        public ButtonSpec getButton(String tag) {
            // Returns null for a tag that was never added.
            return buttons.get(tag);
        }

        /**
         * getButtons and getAllButtons both return the live map itself, so a change made by a
         * caller shows up in every later lookup.
         */
        public Map<String, ButtonSpec> getButtons() { return buttons; }

        public Map<String, ButtonSpec> getAllButtons() { return buttons; }

        public static class ButtonMapBuilder {
            private Map<String, ButtonSpec> buttons = new HashMap<>();

            /**
             * Each call replaces any spec already stored under the same tag, and the builder
             * returns itself so that calls chain.
             */
            ButtonMapBuilder button(String tag, ButtonSpec button) {
                buttons.put(tag, button);
                return this;
            }

            /**
             * Behaves the same as button().
             */
            ButtonMapBuilder put(String tag, ButtonSpec button) {
                return button(tag, button);
            }

            public ButtonMap build() {
                return new ButtonMap(this);
            }
        }
    }

    private final ButtonMap driverOptions;
    private final ButtonMap dashboardButtons;

    ButtonConfig(ButtonMap driverOptions, ButtonMap dashboardButtons) {
        this.driverOptions = driverOptions;
        this.dashboardButtons = dashboardButtons;
    }

    public ButtonMap getDriverOptions() {
        return driverOptions;
    }

    public ButtonMap getDashboardButtons() {
        return dashboardButtons;
    }

    /**
     * Returns the same map as getDashboardButtons.
     */
    public ButtonMap getMainDashboardButtons() {
        return dashboardButtons;
    }

}
