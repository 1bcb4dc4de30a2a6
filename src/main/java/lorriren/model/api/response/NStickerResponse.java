/*
 * Sticker reply whose data holds an rid and pipelines; NStickerResult.toJson serializes just that
 * result through Jsons.
 */
package lorriren.model.api.response;

import lorriren.model.util.Jsons;

import java.util.List;

public class NStickerResponse extends NResponse {
    public NStickerResult data;

    public class NStickerResult {
        public String rid;
        public List<NPipeLine> pipelines;

        public String toJson() {
            return Jsons.toJson(this, NStickerResult.class);
        }
    }
}
