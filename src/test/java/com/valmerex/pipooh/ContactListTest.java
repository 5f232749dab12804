/*
 * Runs the contact-picking round trip from end to end. A fake contacts provider supplies two
 * people, and the page bridge's MostrarContatos starts ContactList from MainActivity. One row is
 * checked and confirmed, and the result handed back to MainActivity must reach the page as a
 * JavaScript call that carries the checked contacts as escaped JSON.
 */
package com.valmerex.pipooh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest {

    /** Ana has a phone, Bia has none. */
    public static class FakeContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the contacts list URI gets the name rows; any other URI is answered as a phone
            // lookup for one contact.
            if (uri.equals(Contacts.CONTENT_URI)) {
                MatrixCursor contacts = new MatrixCursor(
                        new String[] {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
                contacts.addRow(new Object[] {"1", "Ana", "1"});
                contacts.addRow(new Object[] {"2", "Bia", "0"});
                return contacts;
            }
            MatrixCursor phones = new MatrixCursor(new String[] {Phone.NUMBER});
            // The contact id is expected as the first selection argument, and only id 1 (Ana) gets
            // a number, so Bia's lookup returns an empty cursor.
            if ("1".equals(args[0])) {
                phones.addRow(new Object[] {"11 5555-0001"});
            }
            return phones;
        }

        /**
         * Returning true lets Robolectric finish creating the provider; the other operations just
         * return empty values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void checkedContactsGoBackToThePage() {
        // Registering the fake under the contacts authority sends ContactList's resolver queries
        // to it.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        // With the permission already granted, MostrarContatos starts ContactList for a result
        // rather than asking for the permission first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((WebAppInterface) shadowOf(tsStatic.webView).getJavascriptInterface("Android")).MostrarContatos();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();

        ContactList contacts = Robolectric.buildActivity(ContactList.class, started.intent).setup().get();
        ListView list = contacts.findViewById(R.id.listview_Android_Contacts);
        // A contact with a phone is listed as the name, two spaces and the number in parentheses;
        // Bia has none, so her row is the name alone.
        assertEquals("Ana  (11 5555-0001)", list.getItemAtPosition(0));
        assertEquals("Bia", list.getItemAtPosition(1));
        // Only Bia is checked, so the returned list holds one entry, and its phone is empty.
        list.setItemChecked(1, true);
        contacts.findViewById(R.id.button).performClick();

        assertEquals(1, shadowOf(contacts).getResultCode());
        // receiveResult is keyed by the original request intent, so MainActivity gets back the
        // request code it started ContactList with.
        shadowOf(main).receiveResult(started.intent, 1, shadowOf(contacts).getResultIntent());
        // Unescaped, the page receives salvarContatos with a JSON array of one object whose nome
        // is Bia and whose telefone is empty.
        assertEquals("javascript:salvarContatos(\"[{\\\"nome\\\":\\\"Bia\\\",\\\"telefone\\\":\\\"\\\"}]\")",
                shadowOf(tsStatic.webView).getLastLoadedUrl());
    }
}
