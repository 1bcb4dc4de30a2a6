/*
 * Feed card model carrying ids, style, play type, actions, related people, cover data and a
 * status, with named constants for these values. Equality and hashing use only id, so two cards
 * with the same id match in sets and maps whatever their other fields hold. StatusEvent pairs a
 * card id with a new status and, optionally, the updated card.
 */
package lorriren.model.data;

import com.google.gson.annotations.SerializedName;

import lorriren.model.api.response.NPipeLine;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class Card {
    public static final String BADGE_NONE = "";
    public static final String BADGE_SINGLE_IMAGE = "single-image";
    public static final String BADGE_MULTI_IMAGE = "multi-image";
    public static final String BADGE_MOMENT = "moment";
    public static final String BADGE_STORY = "story";
    public static final String BADGE_SLIDE = "slide";
    public static final String BADGE_FILTER = "filter";
    public static final String BADGE_GIF = "gif";
    public static final String BADGE_EFFECT_EXAMPLE = "example_effect_badge";
    public static final String BADGE_MOVIE = "movie";

    /**
     * Cards whose id is INVALID_ID (0) all compare equal to one another, because equality uses
     * only id.
     */
    public static final long INVALID_ID = 0L;

    public static final int PLAY_TYPE_SINGLE = 1;
    public static final int PLAY_TYPE_MULTI = 2;
    public static final int PLAY_TYPE_GIF = 3;
    public static final int PLAY_TYPE_STORY = 4;
    public static final int PLAY_TYPE_MOVIE = 5;
    public static final int PLAY_TYPE_SLIDE = 6;
    public static final int PLAY_TYPE_VIDEO = 7;

    /**
     * The status codes are not contiguous; the values jump from 3 to 8.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_SEEN = 1;
    public static final int STATUS_CLICKED = 2;
    public static final int STATUS_SAVED = 3;
    public static final int STATUS_ACCEPTED = 8;
    public static final int STATUS_DELETED = 9;

    public static final String ACTION_TYPE_OPEN = "open";
    public static final String ACTION_TYPE_SAVE = "save";
    public static final String ACTION_TYPE_SHARE = "share";

    /**
     * STYLE_START and STYLE_END equal the lowest and highest style constants, 6 and 9, so they
     * share values with STYLE_FLEXIBLE_ACTIONS_1 and STYLE_FLEXIBLE_VIDEO.
     */
    public static final int STYLE_START = 6;
    public static final int STYLE_FLEXIBLE_ACTIONS_1 = 6;
    public static final int STYLE_FLEXIBLE_ACTIONS_2 = 7;
    public static final int STYLE_MULTI_IMAGE = 8;
    public static final int STYLE_FLEXIBLE_VIDEO = 9;
    public static final int STYLE_END = 9;


    public long id;
    public long userId;
    public int style;
    public int playType;
    public int resourceCount;
    public List<Action> primaryActions;
    public List<Action> secondaryActions;
    public List<People> relatedPeople;

    public String title;
    public String subtitle;
    public String coverUrl;
    public int coverWidth;
    public int coverHeight;
    public CoverSpec coverSpec;
    public String actionUrl;
    public String contentType;

    public String badge;
    public String recommendType;
    public String recommendTypeName;
    public int status;
    public String statKey;
    public String createdAt;

    /**
     * These annotations have no members and SOURCE retention, so they are dropped at compile time
     * and only tag declarations in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Badge {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Style {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionType {
    }

    public static class Action {
        public String actionName;
        public String actionType;
        public String actionUrl;
    }

    public static class People {
        /**
         * Names the JSON key for Gson explicitly, matching the field name.
         */
        @SerializedName("id")
        public long id;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            // As with Card, People equality and hash depend only on id.
            People people = (People) o;
            return id == people.id;
        }

        @Override
        public int hashCode() {
            return (int) (id ^ (id >>> 32));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Card card = (Card) o;
        return id == card.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by xoring its halves; for example, id 0x100000002 gives
        // 1 ^ 2 = 3.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Both target getters return null in this class.
     */
    public String getTargetType() {
        return null;
    }

    public String getTargetId() {
        return null;
    }

    /**
     * Groups an rid and a pipeline list with the w and h ints.
     */
    public static class CoverSpec {
        public String rid;
        public List<NPipeLine> pipelines;

        public int w;
        public int h;
    }

    /**
     * Its three fields are final and set once in the constructor.
     */
    public static class StatusEvent {
        public final long cardId;
        public final int newStatus;
        public final Card newCard;

        public StatusEvent(long cardId, int newStatus, Card newCard) {
            this.cardId = cardId;
            this.newStatus = newStatus;
            this.newCard = newCard;
        }

        public static StatusEvent of(long cardId, int newStatus) {
            // Status-only form, in which newCard is null.
            return new StatusEvent(cardId, newStatus, null);
        }

        public static StatusEvent of(long cardId, Card newCard) {
            // Takes the status from newCard, so newCard must not be null; for example, a card with
            // status STATUS_SAVED gives newStatus 3.
            return new StatusEvent(cardId, newCard.status, newCard);
        }
    }
}
