// Replaces the maker's com.bytedance.common.utility.contacts.ContactsHelper (not served by any
// registry): reads the phone's contacts (id, name, phone numbers) from the contacts provider,
// each number rewritten by the first of the given patterns that matches it.
package com.bytedance.common.utility.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsHelper {

    public static class Contact {
        public long id;
        public String name;
        public List<String> numbers = new ArrayList<>();

        public JSONObject toJson() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("id", id);
            object.put("name", name);
            object.put("numbers", new JSONArray(numbers));
            return object;
        }
    }

    public static List<Contact> getContacts(Context context, List<Pair<Pattern, String>> patterns) {
        Map<Long, Contact> contacts = new LinkedHashMap<>();
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor cursor = null;
        try {
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String number = normalize(cursor.getString(2), patterns);
                if (number == null) {
                    continue;
                }
                Contact contact = contacts.get(id);
                if (contact == null) {
                    contact = new Contact();
                    contact.id = id;
                    contact.name = cursor.getString(1);
                    contacts.put(id, contact);
                }
                if (!contact.numbers.contains(number)) {
                    contact.numbers.add(number);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ArrayList<>(contacts.values());
    }

    private static String normalize(String number, List<Pair<Pattern, String>> patterns) {
        if (number == null) {
            return null;
        }
        String plain = number.replaceAll("[\\s\\-()]", "");
        if (plain.isEmpty()) {
            return null;
        }
        if (patterns != null) {
            for (Pair<Pattern, String> rule : patterns) {
                Matcher matcher = rule.first.matcher(plain);
                if (matcher.matches()) {
                    return matcher.replaceAll(rule.second);
                }
            }
        }
        return plain;
    }
}
