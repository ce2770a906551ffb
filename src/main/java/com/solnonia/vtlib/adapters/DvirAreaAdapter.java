package com.solnonia.vtlib.adapters;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.solnonia.vtlib.json.SelectiveTypeAdapterFactory;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.provider.dvir.DvirFormDbHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Handles dvirFormId by hand: it is read from the form's server id into the local form id, and
 * written back as the linked form's server id.
 */
public final class DvirAreaAdapter extends SelectiveTypeAdapterFactory<DvirArea> {

	private final DvirFormDbHelper dvirFormDbHelper;

	public DvirAreaAdapter(DvirFormDbHelper dvirFormDbHelper) {
		super(DvirArea.class);

		this.dvirFormDbHelper = dvirFormDbHelper;

		// Excluding dvirFormId keeps reflection from writing the raw id; collectFields
		// supplies its own value.
		exclude("dvirFormId");
	}

	@Override
	protected DvirArea applyFields(DvirArea dvirArea, Map<String, JsonElement> map) {
		for (Entry<String, ? extends JsonElement> entry : map.entrySet()) {
			final String key = entry.getKey();
			final JsonElement value = entry.getValue();

			switch (key) {
				case "dvirFormId":
					// The value must be a JSON number or a numeric string: the form's server id. A form
					// not stored locally leaves the local form id unchanged.
					DvirForm form = (DvirForm) dvirFormDbHelper.findByServerId(value.getAsLong());
					if (form != null) {
						dvirArea.setDvirFormId(form.getId());
					}
				default:
					break;
			}
		}

		return dvirArea;
	}

	@Override
	protected Map<String, JsonElement> collectFields(DvirArea dvirArea, List<String> customFields) {
		Map<String, JsonElement> map = new HashMap();

		for (String fieldName : customFields) {
			switch (fieldName) {
				case "dvirFormId":
					// Requires the form to exist locally; if it is missing, or its serverId is
					// zero or below, the key is left out of the output.
					DvirForm dvirForm = (DvirForm) dvirFormDbHelper.findById(dvirArea.getDvirFormId());
					if (dvirForm != null && dvirForm.getServerId() > 0L) {
						map.put(fieldName, new JsonPrimitive(Long.valueOf(dvirForm.getServerId())));
					}
				default:
					break;
			}
		}

		return map;
	}
}
