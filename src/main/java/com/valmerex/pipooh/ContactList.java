/*
 * Reads the device contacts and shows them as a multiple-choice list of name and phone. When the
 * button is pressed, it returns the checked contacts to the caller as a JSON array. Four parallel
 * lists are filled in one pass over the contacts cursor, one entry per contact, so a list position
 * indexes the same contact in each of them. The JSON text travels as the result Intent's data URI
 * with result code 1, and MainActivity reads it back with getDataString.
 */
package com.valmerex.pipooh;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ContactList extends AppCompatActivity {

    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    //contacts information
    private ListView listView;
    /**
     * Parallel lists: index i of each holds the same contact. This is what lets the click handler
     * look up name and phone by the checked row's position.
     */
    private ArrayList arrayList_Android_Id = new ArrayList();
    private ArrayList arrayList_Android_Phone = new ArrayList();
    private ArrayList arrayList_Android_Name = new ArrayList();
    /**
     * Backs the adapter, so these strings are the rows the user sees, such as "Name  (phone)" or
     * just the name.
     */
    private ArrayList arrayList_Android_FullInfo = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null projection asks for all columns, and a null sort order leaves the row order to
        // the provider.
        Cursor cursorContacts =
                getContentResolver()
                        .query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        // With no contacts the loop body never runs, so setContentView is not called and no list
        // or button is shown.
        if (cursorContacts.getCount() > 0) {
            // These are declared outside the loop; phone and fullinfo are reset for each contact,
            // so a contact with no phone is listed under its own name with an empty phone.
            String contact_id = "";
            String name = "";
            String phone = "";
            String fullinfo = "";
            while (cursorContacts.moveToNext()) {
                contact_id =
                        cursorContacts.getString(cursorContacts.getColumnIndex(ContactsContract.Contacts._ID));
                name =
                        cursorContacts.getString(
                                cursorContacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                phone = "";
                fullinfo = name;

                String hasPhone =
                        cursorContacts.getString(
                                cursorContacts.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                // HAS_PHONE_NUMBER comes back as the text "0" or "1". A null value also passes
                // this test and runs the phone query.
                if (!"0".equals(hasPhone)) {
                    // The "?" placeholder is bound to contact_id, so only this contact's phone
                    // rows are returned.
                    Cursor cursorPhone =
                            getContentResolver()
                                    .query(
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                            new String[] {contact_id},
                                            null);

                    // Each phone row overwrites phone and fullinfo, so the last number the cursor
                    // returns is kept. For numbers A then B, the row reads "Name  (B)" and B is
                    // returned.
                    while (cursorPhone.moveToNext()) {
                        phone =
                                cursorPhone.getString(
                                        cursorPhone.getColumnIndex(
                                                ContactsContract.CommonDataKinds.Phone.NUMBER));
                        fullinfo = name + "  (" + phone + ")";
                    }

                    cursorPhone.close();
                }

                // All four lists grow together once per contact, which keeps their indexes
                // aligned.
                arrayList_Android_Name.add(name);
                arrayList_Android_Phone.add(phone);
                arrayList_Android_Id.add(contact_id);
                arrayList_Android_FullInfo.add(fullinfo);

                Log.v("test", "test");

                // This block runs once per contact. Each pass re-inflates the layout and rebuilds
                // the adapter over the list so far, so the last pass leaves the full list on
                // screen.
                setContentView(R.layout.fragment_acontacts);
                ArrayAdapter arrayAdapter_Android_Contacts = new ArrayAdapter(
                        this,
                        android.R.layout.simple_list_item_multiple_choice,
                        arrayList_Android_FullInfo);
                listView = findViewById(R.id.listview_Android_Contacts);
                listView.setAdapter(arrayAdapter_Android_Contacts);
                // Multiple choice makes the ListView track checked rows, which
                // getCheckedItemPositions reads later.
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                listView.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Log.v("a", "b");
                            }
                        });

                Log.v("test2", "test2");

                final Button button = findViewById(R.id.button);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The array keeps positions that were toggled. A row checked and then
                        // unchecked stays in it with value false, which is why valueAt is tested.
                        SparseBooleanArray sp = listView.getCheckedItemPositions() ;

                        JSONArray contactArray = new JSONArray();
                        for (int ii = 0; ii < sp.size(); ii++) {

                            if (sp.valueAt(ii) == true) {

                                // keyAt gives the list position, which is also the index into the
                                // name and phone lists.
                                int ix = sp.keyAt(ii);
                                JSONObject contactPut = new JSONObject();

                                // JSONObject.put declares a checked JSONException. If it fails,
                                // the possibly partial object is still added below.
                                try {
                                    contactPut.put("nome", arrayList_Android_Name.get(ix));
                                    contactPut.put("telefone", arrayList_Android_Phone.get(ix));
                                }catch (Exception e){
                                    Log.v("falhou no contactPut", "falhou no contactPut");
                                }

                                contactArray.put(contactPut);
                            }
                        }

                        Intent returnIntent = new Intent();
                        // Uri.parse keeps the JSON text, and the receiver gets it back with
                        // getDataString. One checked contact gives [{"nome":"A","telefone":"1"}].
                        returnIntent.setData(Uri.parse(contactArray.toString()));
                        // MainActivity dispatches on request code 1 and does not look at this
                        // result code. It only acts when the data is non-null, which it is here.
                        setResult(1, returnIntent);
                        finish();
                    }
                });
            }
        }
        cursorContacts.close();
    }
}
