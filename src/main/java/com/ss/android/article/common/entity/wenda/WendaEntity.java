/*
 * Mirrors a Q&A feed cell's JSON: Gson matches the snake_case field names to the keys directly, so
 * renaming a field breaks parsing. Any object or list missing from the JSON stays null.
 */
package com.ss.android.article.common.entity.wenda;

import com.google.gson.annotations.SerializedName;
import com.ss.android.image.Image;

import java.util.List;

/**
 * A Q&A cell of the feed: the question, its shown answer and how to show them, read from the feed's
 * JSON (the nested objects by Gson, under their JSON names).
 */
public class WendaEntity {
    public long id;
    public long cursor;
    public long behot_time;
    public int cell_type;
    public Question question;
    public Answer answer;
    public WendaExtra extra;

    public static class Question {
        public String qid;
        public String title;
        public int nice_ans_count;
        public int normal_ans_count;
    }

    public static class Answer {
        /**
         * "abstract" is a Java keyword, so the field takes another name and the annotation keeps
         * the JSON key.
         */
        @SerializedName("abstract")
        public String abstra;
        public String uname;
        public int digg_count;
    }

    public static class WendaExtra {
        public String schema;
        public boolean show_answer;
        public WendaImage wenda_image;
    }

    public static class WendaImage {
        public List<Image> large_image_list;
        public List<Image> medium_image_list;
        public List<Image> small_image_list;
    }
}
