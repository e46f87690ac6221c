/*
 * Reads the device address book through one ContentResolver query and returns a JSON array with
 * one object per contact. Name, nickname and phone rows for the same contact come back as separate
 * rows. These rows are merged into one object keyed by contact id. The cursor is closed in a
 * finally block, so no cursor leaks even when building the JSON throws.
 */
package fox.core.proxy.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录读取：按联系人汇总姓名、昵称、显示名和电话号码，
 * 结果为 [{"id":long,"name":{"familyName","givenName","formatted"},"nickname","displayName","phoneNumbers":[{"type","value"}]}]
 */
public class BaseContactAccessorImpl {

    private final Context mContext;

    public BaseContactAccessorImpl(Context context) {
        this.mContext = context;
    }

    /**
     * @param fields  需要的字段（空数组表示全部）
     * @param options 查询条件（未使用时为 null，返回全部联系人）
     */
    public JSONArray search(JSONArray fields, JSONObject options) throws JSONException {
        // One query covers all three data kinds, so the contact's rows arrive interleaved rather
        // than through three separate lookups.
        ContentResolver resolver = mContext.getContentResolver();
        // Insertion order is kept, and the query sorts by contact id ascending, so the result
        // lists contacts in ascending id order.
        Map<Long, JSONObject> contacts = new LinkedHashMap<>();
        // Only DATA1 to DATA3 are fetched. The kind-specific constants read below (Phone.NUMBER,
        // Phone.TYPE, the StructuredName parts and Nickname.NAME) are aliases of these generic
        // columns. A field stored in DATA4 or higher would also need adding here.
        String[] projection = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3,
                ContactsContract.Contacts.DISPLAY_NAME};
        // The three placeholders are filled from selectionArgs in order, so adding a data kind
        // means extending both lines.
        String selection = ContactsContract.Data.MIMETYPE + " IN (?,?,?)";
        String[] selectionArgs = {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs,
                ContactsContract.Data.CONTACT_ID + " ASC");
        // The provider may return null instead of a cursor, and that case is reported as an empty
        // array.
        if (cursor == null) {
            return new JSONArray();
        }
        try {
            while (cursor.moveToNext()) {
                long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                String mimeType = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
                JSONObject contact = contacts.get(contactId);
                // Only the first row seen for a contact creates its object, so displayName is
                // taken from that row alone.
                if (contact == null) {
                    contact = new JSONObject();
                    contact.put("id", contactId);
                    String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    if (displayName != null) {
                        contact.put("displayName", displayName);
                    }
                    contacts.put(contactId, contact);
                }
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // A later name row for the same contact replaces the earlier one, so with two
                    // name rows the last one wins.
                    contact.put("name", nameQuery(cursor));
                } else if (ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    String nickname = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME));
                    if (nickname != null) {
                        contact.put("nickname", nickname);
                    }
                } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // The phoneNumbers array is created on the first phone row, so contacts
                    // without phones have no phoneNumbers key at all.
                    JSONArray phones = contact.optJSONArray("phoneNumbers");
                    if (phones == null) {
                        phones = new JSONArray();
                        contact.put("phoneNumbers", phones);
                    }
                    JSONObject phone = new JSONObject();
                    // Stores the raw integer phone type code from the provider, not a readable
                    // label.
                    phone.put("type", cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)));
                    phone.put("value", cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    phones.put(phone);
                }
            }
        } finally {
            cursor.close();
        }
        // Copies the merged objects in map order, for example contact 3 then contact 7.
        JSONArray result = new JSONArray();
        for (JSONObject contact : contacts.values()) {
            result.put(contact);
        }
        return result;
    }

    /**
     * Reads the cursor's current row, which must be a structured-name row. Null parts are skipped,
     * so a row with no name data yields {}.
     */
    private JSONObject nameQuery(Cursor cursor) throws JSONException {
        JSONObject name = new JSONObject();
        String familyName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
        String givenName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
        String formatted = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
        if (familyName != null) {
            name.put("familyName", familyName);
        }
        if (givenName != null) {
            name.put("givenName", givenName);
        }
        if (formatted != null) {
            name.put("formatted", formatted);
        }
        return name;
    }
}
