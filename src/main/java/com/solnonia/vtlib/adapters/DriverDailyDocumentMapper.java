/*
 * Converts a driver daily document's links and attachments between local records and the server's
 * JSON. Four keys go to exclude. buildFields writes documentType as an enum name, driverDailyId
 * and assetId as server ids found through the providers, and media as an array of objects carrying
 * id and filename. applyFields reads the same keys back through a builder made from the incoming
 * document, turning server ids into local ids and media entries into Media objects via the
 * downloader, then returns the built document. Both directions share only the providers and
 * downloader given to the constructor.
 */
package com.solnonia.vtlib.adapters;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.adapters.MediaDownloader;
import com.solnonia.vtlib.json.SelectiveTypeAdapterFactory;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.DocumentType;
import com.solnonia.vtlib.model.impl.DriverDailyDocument;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormTableHelper;
import com.solnonia.vtlib.provider.dvir.MediaDbHelper;
import com.solnonia.vtlib.util.EnumParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public final class DriverDailyDocumentMapper extends SelectiveTypeAdapterFactory {

   private final DriverDailyProvider driverDailyDbHelper;
   private final DvirFormTableHelper dailyDocumentMediaDbHelper;
   private final AssetProvider assetDbHelper;
   private final MediaDownloader parserUtils;

   @Override
   public Map collectFields(Object o1, List list) {
      return buildFields((DriverDailyDocument) o1, (List<String>) list);
   }

   @Override
   public Object applyFields(Object o1, Map map) {
      return applyFields((DriverDailyDocument) o1, (Map<String, ? extends JsonElement>) map);
   }

   public DriverDailyDocumentMapper(DriverDailyProvider driverDailyDbHelper, DvirFormTableHelper dailyDocumentMediaDbHelper, AssetProvider assetDbHelper, MediaDownloader parserUtils) {
      super(DriverDailyDocument.class);
      this.driverDailyDbHelper = driverDailyDbHelper;
      this.dailyDocumentMediaDbHelper = dailyDocumentMediaDbHelper;
      this.assetDbHelper = assetDbHelper;
      this.parserUtils = parserUtils;
      this.exclude("assetId", "documentType", "driverDailyId", "media");
   }

   /**
    * Callers must use the returned document, since every key applied here goes into the builder
    * and only build() produces the result; unknown keys are skipped.
    */
   protected DriverDailyDocument applyFields(DriverDailyDocument driverDailyDocument, Map<String, ? extends JsonElement> map) {
      DriverDailyDocument.Builder builder = (new DriverDailyDocument.Builder(driverDailyDocument));
      Iterator iterator = map.entrySet().iterator();

      while(true) {
         while(iterator.hasNext()) {
            Entry entry = (Entry)iterator.next();
            String key = (String)entry.getKey();
            JsonElement value = (JsonElement)entry.getValue();
            switch(key) {
            case "documentType":
               String label = value.getAsString();
               DocumentType.Companion companion = DocumentType.Companion;
               // The enum name, as buildFields writes it, or a label; unknown ones fall back to OTHER.
               DocumentType documentType = EnumParser.valueOfOrDefault(DocumentType.class, label, null);
               if (documentType == null) documentType = companion.fromLabel(label, DocumentType.OTHER);
               if (documentType != null) {
                  builder.withDocumentType(documentType);
               }
               break;
            case "driverDailyId":
               // The raw server value is set first so that it stays when no local daily matches; a
               // match replaces it, so server id 900 stored as row 5 ends as 5.
               builder.withDriverDailyId(value.getAsLong());
               long driverDailyServerId = value.getAsLong();
               IDriverDaily driverDaily = (IDriverDaily)this.driverDailyDbHelper.findByServerId(Long.valueOf(driverDailyServerId));
               if (driverDaily != null) {
                  builder.withDriverDailyId(driverDaily.getId());
               }
               break;
            case "assetId":
               // An unknown asset server id leaves the builder's vehicle asset id as it was.
               IAsset asset = (IAsset)this.assetDbHelper.findByServerId(Long.valueOf(value.getAsLong()));
               if (asset != null) {
                  builder.withVehicleAssetId(asset.getId());
               }
               break;
            case "media":
               ArrayList<Media> mediaList = new ArrayList<>();

               JsonArray mediaArray;
               JsonElement mediaElement = map.get("media");
               if(mediaElement != null) {
                  mediaArray = mediaElement.getAsJsonArray();
               } else {
                  mediaArray = null;
               }
               // A missing entry is treated as an empty array. With no items withMedia is never
               // called, so the builder keeps whatever media it started with.
               if(mediaArray == null) {
                  mediaArray = new JsonArray();
               }
               int index = 0;

               for(int size = mediaArray.size(); index < size; ++index) {
                  JsonElement mediaItem = mediaArray.get(index);
                  // Each item must be a JSON object with a numeric id and a string filename, the
                  // keys buildMediaArray writes; a missing key leaves field null and the next
                  // getAs call throws.
                  JsonObject mediaObject = mediaItem.getAsJsonObject();
                  JsonElement field = mediaObject.get("id");
                  long mediaId = field.getAsLong();
                  field = mediaObject.get("filename");
                  String filename = field.getAsString();
                  MediaDownloader downloader = this.parserUtils;
                  MediaDbHelper mediaDbHelper = (MediaDbHelper)this.dailyDocumentMediaDbHelper;
                  // The downloader receives the media table helper cast to MediaDbHelper, along
                  // with the server id and file name, and its Media is collected in array order.
                  Media media = downloader.createMediaInPictures(mediaDbHelper, mediaId, filename);
                  mediaList.add(media);
                  // The same growing list is handed to the builder after every item, so after the
                  // loop it holds all of them.
                  builder.withMedia((List)mediaList);
               }
               break;
            default:
               break;
            }
         }

         return builder.build();
      }
   }

   /**
    * Each requested name is written at most once. driverDailyId and assetId are omitted when the
    * local row is not found, and unknown names are ignored.
    */
   protected Map<String, JsonElement> buildFields(DriverDailyDocument driverDailyDocument, List<String> customFields) {
      Map map = new HashMap();
      Iterator iterator = customFields.iterator();

      while(iterator.hasNext()) {
         String field = (String)iterator.next();
         switch(field) {
         case "documentType":
            // Sends the enum name, which parsing reads back.
            map.put(field, new JsonPrimitive(driverDailyDocument.getDocumentType().name()));
            break;
         case "driverDailyId":
            IDriverDaily driverDaily = (IDriverDaily)this.driverDailyDbHelper.findById(Long.valueOf(driverDailyDocument.getDriverDailyId()));
            if (driverDaily != null) {
               // getServerId holds the server id; an unknown daily omits the field.
               long driverDailyServerId = driverDaily.getServerId();
               map.put(field, new JsonPrimitive(Long.valueOf(driverDailyServerId)));
            }
            break;
         case "assetId":
            // The local vehicle asset id becomes the asset's server id; for example row 12 stored
            // with server id 500 is sent as 500.
            IAsset asset = (IAsset)this.assetDbHelper.findById(Long.valueOf(driverDailyDocument.getVehicleAssetId()));
            if (asset != null) {
               long assetServerId = asset.getServerId();
               map.put(field, new JsonPrimitive(Long.valueOf(assetServerId)));
            }
            break;
         case "media":
            Map fieldMap = (Map)map;
            JsonElement mediaArray = (JsonElement)this.buildMediaArray(driverDailyDocument.getMedia());
            fieldMap.put(field, mediaArray);
            break;
         default:
            break;
         }
      }

      return (Map<String, JsonElement>)map;
   }

   /**
    * Builds one object per media in list order, with id set to the server id and both name and
    * filename set to the file name; applyFields reads back id and filename.
    */
   private JsonArray buildMediaArray(List<Media> list) {
      JsonArray jsonArray = new JsonArray();

      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         Media media = (Media)iterator.next();
         JsonObject mediaObject = new JsonObject();
         mediaObject.addProperty("id", (Number)(Long.valueOf(media.getServerId())));
         mediaObject.addProperty("name", media.getFileName());
         mediaObject.addProperty("filename", media.getFileName());
         jsonArray.add((JsonElement)mediaObject);
      }

      return jsonArray;
   }
}
