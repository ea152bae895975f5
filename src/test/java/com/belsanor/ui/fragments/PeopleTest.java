/*
 * Robolectric tests that drive the People screens against a stub help desk server, which is
 * started and logged into before each test and shut down after it. Each test builds its activities
 * directly, clicks through Robolectric shadows, and waits with idleUntil for the asynchronous
 * loads. It then asserts on drawn list rows, started intents, dialogs or the server's stored
 * model. The helpers at the end find the detail fragment and the activity's list, and read row
 * texts by having the adapter draw each row.
 */
package com.belsanor.ui.fragments;

import static com.belsanor.TestSupport.context;
import static com.belsanor.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.TestSupport;
import com.belsanor.models.User;
import com.belsanor.stubserver.HelpDeskServer;
import com.belsanor.stubserver.Model;
import com.belsanor.ui.activities.ActionDrawerListMenu;
import com.belsanor.ui.activities.PersonDetailActivity;
import com.belsanor.ui.activities.UserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * The People section against the replacement server: departments and their users, a person's
 * fields and email action, a new photo, and the AD password reset.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    /**
     * A fresh server for each test, read by the tests to check what the app wrote to its store.
     */
    private HelpDeskServer server;

    @Before
    public void setUp() {
        server = HelpDeskServer.start();
        // Login needs the running server, so it comes after start.
        TestSupport.loginDesktop(server);
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so one test's server never leaks into the next.
        server.shutdown();
    }

    @Test
    public void peopleSectionListsDepartmentsAndADepartmentListsItsUsers() {
        // setup() runs create, start and resume, so the drawer view exists before it is clicked.
        ActionDrawerListMenu hub = Robolectric.buildActivity(ActionDrawerListMenu.class).setup().get();
        ListView drawer = hub.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, ActionDrawerListMenu.SECTION_PEOPLE, 0);
        // Departments load asynchronously; reading the rows before the count reaches 3 would race
        // with the fetch.
        assertTrue(idleUntil(() -> texts(listOf(hub), R.id.department_text).size() == 3));
        assertEquals(Arrays.asList("Finance (2)", "IT (2)", "Sales (1)"), texts(listOf(hub), R.id.department_text));

        // Position 1 is "IT (2)" in the order asserted above.
        listOf(hub).performItemClick(null, 1, 1);
        // Robolectric only records the started intent, so the user list activity is built by hand
        // from it.
        Intent users = shadowOf(hub).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), users.getComponent().getClassName());
        UserActivity department = Robolectric.buildActivity(UserActivity.class, users).setup().get();
        assertTrue(idleUntil(() -> texts(listOf(department), R.id.peopleName).size() == 2));
        // The list keeps a loading footer while more users may follow; no footer means paging has
        // finished.
        assertTrue("the whole department is in: nothing more to fetch",
                idleUntil(() -> listOf(department).getFooterViewsCount() == 0));
        assertEquals(Arrays.asList("Morgan, Alex", "Rivera, Sam"), texts(listOf(department), R.id.peopleName));
    }

    @Test
    public void personShowsFieldsAndEmailsThem() {
        PersonDetailActivity detail = openJordan();
        PersonDetailFragment fragment = fragmentOf(detail);
        assertEquals("Sales", fragment.txtDepartment.getText().toString());
        // Detail rows come as phone then email, so position 1 below is the email row.
        assertEquals(Arrays.asList("555-0103", "jordan.lee@belsanor.test"), texts(fragment.lv, R.id.value));

        // The adapter draws a fresh view for position 1 to pass as the clicked row.
        fragment.lv.performItemClick(fragment.lv.getAdapter().getView(1, null, fragment.lv), 1, 1);
        // The send intent arrives wrapped in a chooser and is read from its EXTRA_INTENT.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"jordan.lee@belsanor.test"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void aPhotoChangedFromASearchReachesTheServerAndTheClearedListShowsEachPersonOnce() throws Exception {
        // Fixed image bytes, compared byte for byte later with the file the server stores.
        byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        // The gallery holds the photo: a media store entry and its file.
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        // Insert a media store entry, then read its DATA column to learn the file path, and write
        // the bytes there so the app can open the picked image.
        Uri picked = context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        try (Cursor cursor = context().getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File photo = new File(cursor.getString(0));
            photo.getParentFile().mkdirs();
            Files.write(photo.toPath(), png);
        }
        // Granted up front so the photo flow reaches the gallery pick instead of a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // IT searched for "sam": the tapped row opens Sam Rivera after the box loses focus.
        ActionDrawerListMenu hub = Robolectric.buildActivity(ActionDrawerListMenu.class).setup().get();
        ((ListView) hub.findViewById(R.id.left_drawer)).performItemClick(null, ActionDrawerListMenu.SECTION_PEOPLE, 0);
        // Waits for the IT row itself, since a partial list could already hold other rows.
        assertTrue(idleUntil(() -> texts(listOf(hub), R.id.department_text).contains("IT (2)")));
        listOf(hub).performItemClick(null, 1, 1);
        UserActivity department = Robolectric.buildActivity(UserActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        assertTrue(idleUntil(() -> texts(listOf(department), R.id.peopleName).size() == 2));
        assertTrue(idleUntil(() -> listOf(department).getFooterViewsCount() == 0));
        // The SearchView sits inside the action view of the search menu item.
        SearchView search = shadowOf(department).getOptionsMenu().findItem(R.id.menuSearch).getActionView().findViewById(R.id.searchView);
        search.setQuery("sam", false);
        // getChildCount counts the rows laid out, so 1 means the filter has left only Sam.
        assertTrue(idleUntil(() -> listOf(department).getChildCount() == 1));
        search.clearFocus();
        listOf(department).performItemClick(listOf(department).getChildAt(0), 0, 0);
        Intent person = shadowOf(department).getNextStartedActivity();
        PersonDetailActivity detail = Robolectric.buildActivity(PersonDetailActivity.class, person).setup().get();
        assertTrue(idleUntil(() -> fragmentOf(detail).txtName.getText().toString().equals("Sam Rivera")));

        shadowOf(detail).clickMenuItem(R.id.quick_picture);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog click, which starts the gallery pick.
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Simulates the gallery returning the inserted entry's URI.
        shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // In the stub store Sam is user 2; the upload is done once an avatar file id appears.
        Model.User sam = server.store().desktop.user(2);
        assertTrue(idleUntil(() -> sam.avatarFileId != null));
        assertArrayEquals(png, server.store().file(sam.avatarFileId).data);

        detail.onBackPressed();
        // Robolectric does not pass results between hand-built activities, so the detail's result
        // is delivered to the list manually.
        shadowOf(department).receiveResult(person, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        search.setQuery("", false);
        // With the query cleared both users return, and the names below show each person once.
        assertTrue(idleUntil(() -> listOf(department).getChildCount() == 2));
        assertEquals(Arrays.asList("Morgan, Alex", "Rivera, Sam"), texts(listOf(department), R.id.peopleName));
    }

    @Test
    public void adPasswordResetShowsTheServersNewPassword() {
        PersonDetailActivity detail = openJordan();
        shadowOf(detail).clickMenuItem(R.id.reset_pass);
        // This dialog is the support-library type, so it is read through ShadowDialog and cast;
        // ShadowAlertDialog.getLatestAlertDialog returns the framework class.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Reset the Active Directory password of Jordan Lee?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The reset result shows in a new dialog, so the test waits until the latest dialog is no
        // longer the confirmation.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != confirm));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The password is read from the store after the reset, so it is the new one that the
        // message must quote.
        String password = server.store().desktop.user(3).adPassword;
        assertTrue(message.getText().toString().contains("reset to " + password));
    }

    /** Jordan Lee (Sales, Active Directory) as a list row hands him on, fetched again. */
    private PersonDetailActivity openJordan() {
        // The row carries only an id, the department and the account. With FETCH set, the full
        // name waited for below has to come from the server.
        User row = new User("3", "", "Sales", "", "", "", "", "", "", "BELSANOR\\jlee");
        Intent intent = new Intent(context(), PersonDetailActivity.class).putExtra("arg_person", row).putExtra("FETCH", true);
        PersonDetailActivity detail = Robolectric.buildActivity(PersonDetailActivity.class, intent).setup().get();
        assertTrue(idleUntil(() -> fragmentOf(detail).txtName.getText().toString().equals("Jordan Lee")));
        return detail;
    }

    private static PersonDetailFragment fragmentOf(PersonDetailActivity activity) {
        // The detail fragment lives in the user_detail_container slot of the activity.
        return (PersonDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.user_detail_container);
    }

    private static ListView listOf(Activity activity) {
        // Both the hub and the user list activity expose their list under android.R.id.list.
        return activity.findViewById(android.R.id.list);
    }

    /** The text of each row's view with that id, as the adapter draws it. */
    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // Draws every adapter position, not only the rows laid out on screen. A missing adapter
        // yields an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(id);
            // Rows without a view of that id, such as headers, are skipped.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
