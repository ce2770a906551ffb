/*
 * Translates an asset's links between local database ids and server ids when the asset is written
 * to or read from JSON. The constructor hands four keys to exclude. collectFields builds JSON for
 * formIds and homeTerminalId by looking up local rows and emitting their server ids. applyFields
 * reads those same keys back and resolves homeTerminalId through the terminal table. Both
 * overrides cast their untyped arguments and delegate to typed helpers, sharing only the form and
 * terminal helpers given to the constructor.
 */
package com.solnonia.vtlib.adapters;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.solnonia.vtlib.json.SelectiveTypeAdapterFactory;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.Terminal;
import com.solnonia.vtlib.provider.dao.TerminalMapper;
import com.solnonia.vtlib.provider.dvir.DvirFormDbHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public final class AssetMapper extends SelectiveTypeAdapterFactory {

   private final DvirFormDbHelper dvirFormDbHelper;
   private final TerminalMapper terminalDbHelper;

   @Override
   public Map collectFields(Object o1, List list) {
      return buildFields((Asset) o1, (List<String>) list);
   }

   @Override
   public Object applyFields(Object o1, Map map) {
      return applyFields((Asset) o1, (Map<String, ? extends JsonElement>) map);
   }

   public AssetMapper(DvirFormDbHelper dvirFormDbHelper, TerminalMapper terminalDbHelper) {
      super(Asset.class);
      this.dvirFormDbHelper = dvirFormDbHelper;
      this.terminalDbHelper = terminalDbHelper;
      this.exclude("assetGroup", "fields", "formIds", "homeTerminalId");
   }

   /**
    * Entries whose key is neither formIds nor homeTerminalId are skipped, and the asset argument
    * is changed in place and returned.
    */
   protected Asset applyFields(Asset asset, Map<String, ? extends JsonElement> map) {
      Iterator iterator = map.entrySet().iterator();

      while (true) {
         while (iterator.hasNext()) {
            Entry entry = (Entry)iterator.next();
            String key = (String) entry.getKey();
            JsonElement value = (JsonElement) entry.getValue();

            switch(key.hashCode()) {
            case -677467308:
               if (key.equals("formIds")) {
                  JsonArray formIds = value.getAsJsonArray();
                  if(formIds == null) {
                     formIds = new JsonArray();
                  }
                  Iterator formIdIterator = formIds.iterator();

                  // Each JSON number is appended unchanged to the list getFormIds returns, so that
                  // list must be mutable and ids already in it stay; for example [120, 121] adds
                  // 120 and then 121 after the existing entries.
                  while (formIdIterator.hasNext()) {
                     JsonElement jsonFormServerId = (JsonElement) formIdIterator.next();
                     List linkedIds = asset.getFormIds();
                     linkedIds.add(Long.valueOf(jsonFormServerId.getAsLong()));
                  }
               }
            case 1519809270:
               if (key.equals("homeTerminalId")) {
                  // The server id is looked up in the terminal table; with no match the home
                  // terminal is left as it was, and otherwise it takes the terminal's local id.
                  long terminalServerId = value.getAsLong();
                  Terminal terminal = (Terminal)this.terminalDbHelper.findByServerId(Long.valueOf(terminalServerId));
                  if (terminal != null) {
                     asset.setHomeTerminalId(terminal.getId());
                  }
               }
            }
         }

         return asset;
      }
   }

   /**
    * Only names in customFields are written, and each only when it resolves, so a requested key
    * can be absent from the returned map.
    */
   protected Map<String, JsonElement> buildFields(Asset asset, List<String> customFields) {
      Map map = new HashMap();

      for (String jsonField : customFields) {
          switch(jsonField.hashCode()) {
          case -677467308:
              if (jsonField.equals("formIds")) {
                  JsonArray formIds = new JsonArray();
                  Iterator<Long> formIdIterator = asset.getFormIds().iterator();

                  while (formIdIterator.hasNext()) {
                      final long formId = formIdIterator.next().longValue();
                      // Forms not found locally are dropped: local ids [3, 7] with only form 3
                      // stored, under server id 120, give the array [120].
                      DvirForm form = (DvirForm) this.dvirFormDbHelper.findById(Long.valueOf(formId));
                      if (form != null) {
                          formIds.add((Number) Long.valueOf(form.getServerId()));
                      }
                  }

                  map.put(jsonField, formIds);
              }
                break;
            case 1519809270:
                if (jsonField.equals("homeTerminalId")) {
                   // Zero or a negative id counts as no home terminal and writes nothing, as does
                   // an id with no stored terminal.
                   if (asset.getHomeTerminalId() > 0L) {
                       Terminal terminal = (Terminal) this.terminalDbHelper.findById(Long.valueOf(asset.getHomeTerminalId()));
                       if (terminal != null) {
                           map.put(jsonField, new JsonPrimitive((Number) Long.valueOf(terminal.getServerId())));
                       }
                   }
                }
                break;
        }
      }

      return (Map<String, JsonElement>)map;
   }
}
