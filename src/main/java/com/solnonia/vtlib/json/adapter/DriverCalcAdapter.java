/*
 * Converts driver calcs between the model and a flat JSON object in which the inner calc's fields
 * sit beside the driver calc's own. Deserialization walks the JSON keys by hand, feeding calc keys
 * into a Calc.Builder and keeping id and lastChangedDate for the wrapping DriverCalc.
 * Serialization merges the calc's tree into the driver calc's tree, re-wraps violations, and swaps
 * the driver history id for the history's server id found through the provider.
 */
package com.solnonia.vtlib.json.adapter;

import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.solnonia.hos.model.ICalc;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.vtlib.model.IDriverCalc;
import com.solnonia.vtlib.model.impl.Calc;
import com.solnonia.vtlib.model.impl.DriverCalc;
import com.solnonia.vtlib.model.impl.DriverViolation;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.util.EnumParser;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.joda.time.DateTime;

/**
 * Converts driver calcs to and from their JSON form, flattening the calc
 * fields into the driver calc object.
 */
public class DriverCalcAdapter implements JsonDeserializer, JsonSerializer<IDriverCalc> {
    
    /**
     * Log tag for the warning parseCalc writes on an unknown key.
     */
    private static final String TAG = "c";
    private final Gson gson;
    /**
     * Used only by serialize, to look up the driver history behind a calc's driverHistoryId.
     */
    private final DriverHistoryProvider historyProvider;
    
    public DriverCalcAdapter(DriverHistoryProvider historyProvider) {
        this.historyProvider = historyProvider;
        this.gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new DateTimeAdapter())
                .addSerializationExclusionStrategy(new ExclusionStrategy() {
                    
                    @Override
                    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                        Expose expose = fieldAttributes.getAnnotation(Expose.class);
                        return expose != null && !expose.serialize();
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                }).addDeserializationExclusionStrategy(new ExclusionStrategy() {
                    
                    @Override
                    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                        Expose expose = fieldAttributes.getAnnotation(Expose.class);
                        return expose != null && !expose.deserialize();
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                }).create();
    }

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return parseCalc(json, type, context);
    }

    public IDriverCalc parseCalc(JsonElement json, Type type, JsonDeserializationContext context) {

        // Fallbacks when the JSON lacks these keys: the epoch instant for lastChangedDate and -1
        // for the server id.
        DateTime lastChangedDate = new DateTime(0L);
        long id = -1L;
        
        Calc.Builder calcBuilder = new Calc.Builder();

        // Keys are handled in the order the object holds them. Each known calc key sets one
        // builder value, accountId is ignored, and any other key is only logged, not rejected.
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {

            switch (entry.getKey()) {
                case "userId":
                    calcBuilder.withUserServerId(entry.getValue().getAsLong());
                    break;
                case "driverHistoryId":
                    calcBuilder.withDriverHistoryId(entry.getValue().getAsLong());
                    break;
                case "violations":

                    // Violations arrive as an object holding a DriverViolations array. An object
                    // without that key leaves the builder's violations untouched.
                    JsonObject violationsWrapper = entry.getValue().getAsJsonObject();

                    if (violationsWrapper.has("DriverViolations")) {

                        // The TreeSet orders violations by DriverViolation's natural ordering, and
                        // two violations that compare as equal keep only one entry.
                        SortedSet<IDriverViolation> violations = new TreeSet<>();

                        for (JsonElement driverViolationJson : violationsWrapper.get("DriverViolations").getAsJsonArray()) {

                            JsonObject driverViolationObj = driverViolationJson.getAsJsonObject();

                            // BREAK_DRIVE_HOURS is passed to EnumParser.valueOfOrDefault as the
                            // fallback for the drivingRuleType string.
                            DrivingRuleType drivingRuleType = EnumParser.valueOfOrDefault(
                                    DrivingRuleType.class,
                                    driverViolationObj.get("drivingRuleType").getAsString(),
                                    DrivingRuleType.BREAK_DRIVE_HOURS);

                            // iconLabel, message, timestamp, title and toolTipText must all be
                            // present and non-null. A missing key makes get return null, and the
                            // getAsString call on it then throws.
                            DriverViolation driverViolation = new DriverViolation(
                                    driverViolationObj.get("iconLabel").getAsString(),
                                    drivingRuleType,
                                    driverViolationObj.get("message").getAsString(),
                                    new DateTime(driverViolationObj.get("timestamp").getAsString()),
                                    driverViolationObj.get("title").getAsString(),
                                    driverViolationObj.get("toolTipText").getAsString());

                            violations.add(driverViolation);
                        }

                        calcBuilder.withViolations(violations);
                    }
                    break;
                case "shiftResetTimestamp":
                    calcBuilder.withShiftResetTimestamp(new DateTime(entry.getValue().getAsString()));
                    break;
                case "cycleResetTimestamp":
                    calcBuilder.withCycleResetTimestamp(new DateTime(entry.getValue().getAsString()));
                    break;
                case "breakResetTimestamp":
                    calcBuilder.withBreakResetTimestamp(new DateTime(entry.getValue().getAsString()));
                    break;
                case "id":
                    id = entry.getValue().getAsLong();
                    break;
                case "lastChangedDate":
                    lastChangedDate = new DateTime(entry.getValue().getAsString());
                    break;
                case "accountId":
                    break;
                default:
                    Log.w(TAG, "Unknown field to deserialize: " + entry.getKey());
            }

        }

        // The built calc is wrapped first, because the server id and change date belong to the
        // DriverCalc rather than to the Calc.
        DriverCalc calc = new DriverCalc(calcBuilder.build());
        calc.setLastChangedDate(lastChangedDate);
        calc.setServerId(id);

        return calc;
    }

    @Override
    public JsonElement serialize(IDriverCalc driverCalc, Type type, JsonSerializationContext context) {

        ICalc calc = driverCalc.getCalc();

        // The driver calc's own fields are serialized and its nested calc entry removed, so the
        // calc's fields can be merged in flat below.
        JsonObject tree = gson.toJsonTree(driverCalc).getAsJsonObject();
        tree.remove("calc");

        JsonObject calcJson = gson.toJsonTree(calc).getAsJsonObject();

        // The calc's driverHistoryId is dropped and written back only as the history's server id
        // when that is positive. For example, a history with server id 0 leaves the key out, and
        // one with server id 345 writes 345.
        if (calcJson.has("driverHistoryId")) {

            long driverHistoryId = calcJson.get("driverHistoryId").getAsLong();
            calcJson.remove("driverHistoryId");

            IDriverHistory driverHistory = (IDriverHistory) historyProvider.findById(driverHistoryId);

            // Only send the id when the history is known on the server
            if (driverHistory.getServerId() > 0) {
                calcJson.addProperty("driverHistoryId", driverHistory.getServerId());
            }

        }

        // Every calc key is copied onto the driver calc tree, so a key present in both keeps the
        // calc's value. The violations array is wrapped in a DriverViolations object, the same
        // shape parseCalc reads.
        for (Map.Entry<String, JsonElement> entry : calcJson.entrySet()) {
            if (entry.getKey().equals("violations")) {

                JsonArray driverViolations = entry.getValue().getAsJsonArray();
                JsonObject violations = new JsonObject();
                violations.add("DriverViolations", driverViolations);
                tree.add(entry.getKey(), violations);

            } else {
                tree.add(entry.getKey(), entry.getValue());
            }
        }

        return tree;
    }
}
