package com.solnonia.vtlib.util;

import android.text.TextUtils;

import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.vtlib.model.impl.DriverViolation;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This object is used to break out (deconstruct) and compose (reconstruct) the
 * String representation of encoded driver violation instances. Or, it converts
 * them to and from JSON.
 */
public final class DriverViolationJson {

    /**
     * Stateless singleton; all methods are pure conversions.
     */
    public static final DriverViolationJson INSTANCE = new DriverViolationJson();

    private DriverViolationJson() {
    }


    /**
     * Takes as input the string representation of a IDriverViolation instance and
     * converts it to a group of violations data as contained in the JSON
     * representation
     *
     * @param jsonNotes the string bearing JSON representation
     * @return a sorted set of violations or an empty set if no violations in json
     * @throws JSONException if the string is not valid JSON
     */
    @NotNull
    public final SortedSet<IDriverViolation> parseViolations(@Nullable String jsonNotes) throws JSONException {

        // Null, empty or whitespace-only input yields an empty set without throwing. Whitespace
        // here means every char at or below ' ', as String.trim treats it.
        if (jsonNotes != null) {
            CharSequence value = jsonNotes;
            int len = value.length() - 1;
            int idx = 0;
            boolean match = false;

            // trim leading and trailing characters <= ' '
            while (idx <= len) {
                boolean isBlank = value.charAt(!match ? idx : len) <= ' ';

                if (!match) {
                    if (!isBlank) {
                        match = true;
                        continue;
                    }
                    ++idx;
                    continue;
                }

                if (!isBlank) {
                    break;
                }
                --len;
            }
            String trimmed = value.subSequence(idx, len + 1).toString();

            if (!TextUtils.isEmpty(trimmed)) {

                // The untrimmed string is parsed; JSONObject tolerates surrounding whitespace, so
                // the trimmed copy is only used for the emptiness test.
                return this.parseViolationArray(new JSONObject(jsonNotes));

            }
        }
        // A fresh mutable TreeSet is returned each time, so callers may add to it.
        return (SortedSet<IDriverViolation>)(new TreeSet<IDriverViolation>());
    }

    @NotNull
    private final SortedSet<IDriverViolation> parseViolationArray(
            @NotNull JSONObject jsonMainNode
    ) throws JSONException {
        // A TreeSet orders by the violations' natural ordering, and entries that compare equal are
        // merged into one.
        TreeSet<IDriverViolation> violations = new TreeSet<>();
        // optJSONArray returns null when the key is absent or not an array, so such input is
        // treated as an empty array.
        JSONArray jsonArray = jsonMainNode.optJSONArray("DriverViolations");
        int count = jsonArray == null ? 0 : jsonArray.length();

        for (int i = 0; i < count; ++i) {
            JSONObject jsonChildNode = jsonArray.getJSONObject(i);
            Intrinsics.checkExpressionValueIsNotNull(jsonChildNode, "jsonChildNode");
            violations.add(this.parseViolation(jsonChildNode));
        }
        return (SortedSet<IDriverViolation>)violations;
    }

    /**
     * Takes the string representation of a IDriverViolation instance
     * and converts it into the corresponding object representation.
     *
     * @return the created driver violation instance
     */
    @NotNull
    private final IDriverViolation parseViolation(@NotNull JSONObject jsonChildNode) {
        // Unknown or missing rule names fall back to BREAK_DRIVE_HOURS instead of failing the
        // whole parse.
        DrivingRuleType drivingRuleType = EnumParser.valueOfOrDefault(
                DrivingRuleType.class,
                jsonChildNode.optString("drivingRuleType"),
                DrivingRuleType.BREAK_DRIVE_HOURS
        );
        String iconLabel = jsonChildNode.optString("iconLabel");
        String message = jsonChildNode.optString("message");
        String iso8601 = jsonChildNode.optString("timestamp");
        // optString returns "" for a missing timestamp, and an empty string is not a valid
        // ISO-8601 value for DateTime, so a missing timestamp fails parsing.
        DateTime timestamp = new DateTime(iso8601);
        String title = jsonChildNode.optString("title");
        String toolTipText = jsonChildNode.optString("toolTipText");
        Intrinsics.checkExpressionValueIsNotNull(iconLabel, "circleLabel");
        Intrinsics.checkExpressionValueIsNotNull(drivingRuleType, "drivingRuleType");
        Intrinsics.checkExpressionValueIsNotNull(message, "message");
        Intrinsics.checkExpressionValueIsNotNull(title, "title");
        Intrinsics.checkExpressionValueIsNotNull(toolTipText, "toolTipText");

        return (IDriverViolation) new DriverViolation(
                iconLabel,
                drivingRuleType,
                message,
                timestamp,
                title,
                toolTipText
        );
    }


    /**
     * Builds a json node tree for the driver violations passed in.
     *
     * @param violations the group of violations to json encode.
     * @return the string representation of the driver violations.
     */
    @NotNull
    public final String toJson(@NotNull Set<? extends IDriverViolation> violations) throws JSONException {
        Intrinsics.checkParameterIsNotNull(violations, "violations");
        JSONObject jsonMainNode = new JSONObject();
        JSONArray violationsArray = new JSONArray();
        //iterate through the set of violations and add each as a json child of the array node
        for (IDriverViolation violation : violations) {
            JSONObject violationJsonNode = this.violationToJson(violation);
            violationsArray.put(violationJsonNode);
        }
        jsonMainNode.put("DriverViolations", violationsArray);

        String jsonString = jsonMainNode.toString();
        Intrinsics.checkExpressionValueIsNotNull(jsonString, "jsonMainNode.toString()");
        return jsonString;
    }

    /**
     * Builds a json node out of a single DriverViolation instance
     * and returns it.
     *
     * @param violation the violation instance to encode
     * @return the JSONObject representation of the instance
     */
    @NotNull
    private final JSONObject violationToJson(@NotNull IDriverViolation violation) throws JSONException {
        JSONObject jsonViolation = new JSONObject();

        // Keys and formats must mirror parseViolation: the rule is written by enum name and the
        // timestamp by DateTime.toString (ISO-8601), so output parses back.
        jsonViolation.put("drivingRuleType", violation.getDrivingRuleType().name())
                .put("iconLabel", violation.getIconLabel())
                .put("message", violation.getMessage())
                .put("timestamp", violation.getTimestamp().toString())
                .put("title", violation.getTitle())
                .put("toolTipText", violation.getToolTipText());

        return jsonViolation;
    }


}
