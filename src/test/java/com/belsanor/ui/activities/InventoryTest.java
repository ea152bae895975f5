/*
 * Robolectric tests that drive the inventory screens against a stub HelpDeskServer started for
 * each test and logged in with a desktop profile. Each test chains screens the same way: it taps a
 * list row, takes the intent the tapped screen started, and opens the target activity with a
 * Parcel-made copy of that intent, as the app would receive it. Server data arrives
 * asynchronously, so checks poll with idleUntil on the text of adapter rows. Tests write fields
 * into server.store().desktop before opening a screen, and read them back afterwards to confirm
 * that edits reached the server.
 */
package com.belsanor.ui.activities;

import static com.belsanor.TestSupport.context;
import static com.belsanor.TestSupport.idleUntil;
import static com.belsanor.TestSupport.loginDesktop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.cache.Cache;
import com.belsanor.db.Persistence;
import com.belsanor.models.GroupInventory;
import com.belsanor.models.ProfileUser;
import com.belsanor.stubserver.HelpDeskServer;
import com.belsanor.stubserver.Model;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/**
 * Inventory: the hub's groups, a group's devices, a device's page and its sub-pages, edits that
 * reach the server, wake-on-LAN and the QR link.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

    /**
     * Fresh for each test and shut down in tearDown, so store changes a test makes never carry
     * into the next test.
     */
    private HelpDeskServer server;
    /**
     * The logged-in desktop profile; the QR test changes its uuid and writes it back to the
     * database.
     */
    private ProfileUser profile;

    @Before
    public void setUp() {
        server = HelpDeskServer.start();
        profile = loginDesktop(server);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** Every text of a view tree, one per line. */
    static String texts(View view) {
        // A TextView is a leaf: its text plus a newline is the whole result. Any other non-group
        // view adds an empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        // Children are visited depth first in child order, so a row holding TextViews "A" and "B"
        // yields "A\nB\n".
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The texts of every row the list's adapter makes. */
    static String rows(AdapterView<?> list) {
        StringBuilder all = new StringBuilder();
        // The adapter check in the loop condition makes a list with no adapter yield "". getView
        // with a null convertView inflates a fresh row for every position, so rows scrolled off
        // screen are counted too.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            all.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return all.toString();
    }

    static boolean shows(Activity activity, int listId, String text) {
        // This is a substring match over all rows, so any row that merely contains the text
        // counts.
        return rows((AdapterView<?>) activity.findViewById(listId)).contains(text);
    }

    static Intent nextStarted(Activity activity) {
        // A one-element array lets the lambda keep the intent it polled. If nothing starts before
        // idleUntil gives up, the method returns null.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A copy of the intent made through a Parcel, as each started screen and result gets one. */
    static Intent copy(Intent intent) {
        // Round-trips the intent the way the platform does between activities, so the receiving
        // screen gets unparcelled extras, not the test's own objects.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The parcel must be rewound after writing; otherwise reading would start at its end.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Parcelable extras such as GroupInventory need the app's class loader when they are
        // unmarshalled.
        copy.setExtrasClassLoader(context().getClassLoader());
        return copy;
    }

    static Intent result(Activity activity) {
        // Expects the activity to have called setResult; the copy is what a caller's
        // onActivityResult would receive.
        return copy(shadowOf(activity).getResultIntent());
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and loaders
        // are live when it returns.
        return Robolectric.buildActivity(type, copy(intent)).setup().get();
    }

    private Model.Device device(int id) {
        // Reads the stub store directly, bypassing the app, so tests can seed data before a screen
        // opens and check it after a save.
        return server.store().desktop.device(id);
    }

    /** The device page as a group's device list opens it. */
    static DeviceDetailsActivity deviceDetails(HelpDeskServer server, int id) {
        // Builds the same GroupInventory extra a row in a group's device list passes: the id as a
        // string and the name taken from the store.
        GroupInventory device = new GroupInventory();
        device.setId(String.valueOf(id));
        device.setName(server.store().desktop.device(id).name);
        DeviceDetailsActivity details = open(DeviceDetailsActivity.class,
                new Intent(context(), DeviceDetailsActivity.class).putExtra("arg_group_device", device));
        // The device name appearing in the menu list shows that the details request has come back.
        assertTrue(idleUntil(() -> shows(details, R.id.listview, device.getName())));
        return details;
    }

    /** Taps the device menu row with that title and opens the page it starts. */
    static <T extends Activity> T openRow(DeviceDetailsActivity details, int title, Class<T> page) {
        ListView menu = details.findViewById(R.id.listview);
        String text = details.getString(title);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The whole row text must equal the title plus one newline, so only a row showing just
            // that title matches. Every matching row is clicked; if none matches, nothing starts
            // and nextStarted returns null.
            if (texts(menu.getAdapter().getView(i, null, menu)).equals(text + "\n")) {
                menu.performItemClick(null, i, i);
            }
        }
        Intent intent = nextStarted(details);
        // Confirms that the tapped row leads to the expected page before that page is opened.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return open(page, intent);
    }

    @Test
    public void inventoryListsTheGroupsAndAGroupItsDevices() {
        ActionDrawerListMenu hub = open(ActionDrawerListMenu.class, new Intent(context(), ActionDrawerListMenu.class));
        ((ListView) hub.findViewById(R.id.left_drawer)).performItemClick(null, ActionDrawerListMenu.SECTION_INVENTORY, 0);
        // After the drawer switches to the inventory section, the group names load from the
        // server.
        assertTrue(idleUntil(() -> shows(hub, android.R.id.list, "Printers")));
        assertTrue(shows(hub, android.R.id.list, "Workstations") && shows(hub, android.R.id.list, "All Devices"));

        ((ListView) hub.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        // The first group row was tapped above; its started intent opens that group's device list.
        DevicesInventoryActivity devices = open(DevicesInventoryActivity.class, nextStarted(hub));
        assertTrue(idleUntil(() -> shows(devices, android.R.id.list, "LT-JLEE")));
        // The next page is asked for as the list's end shows; the first one must not come again.
        long end = System.currentTimeMillis() + 1500;
        // A condition that turns true only after the deadline just keeps the main looper running
        // for about 1.5 s, so any further page request has time to land.
        idleUntil(() -> System.currentTimeMillis() > end);
        String rows = rows((AdapterView<?>) devices.findViewById(android.R.id.list));
        // The first and last index are equal only if the name appears at most once; a repeated
        // first page would show it twice. The assertion message is the full row text.
        assertEquals(rows, rows.indexOf("WS-PSHAH"), rows.lastIndexOf("WS-PSHAH"));
        assertFalse(rows.contains("SRV-DC01"));

        ((ListView) devices.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        Intent detail = nextStarted(devices);
        assertEquals(DeviceDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // The first device row carries device id 13 in its extra.
        assertEquals("13", ((GroupInventory) detail.getParcelableExtra("arg_group_device")).getId());
    }

    @Test
    public void aDeviceShowsItsDetailsAndEachRowItsPage() {
        // Notes and a document id are seeded before the page opens, because the pages read them
        // from the server when they load.
        device(11).notes = "Rack 2, slot 4";
        device(11).documentIds.add(403);
        DeviceDetailsActivity details = deviceDetails(server, 11);
        String header = rows((AdapterView<?>) details.findViewById(R.id.listview));
        // The details header shows manufacturer and model joined by " / ", plus the OS.
        assertTrue(header, header.contains("Dell Inc. / PowerEdge R440") && header.contains("Windows Server 2019"));

        // Every openRow below taps a row on the same details screen and takes the next started
        // intent, so each page is opened in turn from one menu.
        Activity info = openRow(details, R.string.item_menu_device_general_info, DeviceGeneralInformationTabletActivity.class);
        assertTrue(shows(info, R.id.infoDevice, "Domain controller"));
        // Only the page class is checked here; the ticket list itself is covered in the printer
        // test.
        openRow(details, R.string.item_menu_device_tickets, TicketsActivity.class);
        Activity timeline = openRow(details, R.string.item_menu_device_timeline, NewTimelineActivity.class);
        assertTrue(idleUntil(() -> shows(timeline, R.id.timelineList, "Uninstalled Hotfix")));
        Activity disks = openRow(details, R.string.item_menu_device_disks, DisksActivity.class);
        assertTrue(idleUntil(() -> shows(disks, android.R.id.list, "D: (NTFS)")));
        Activity alerts = openRow(details, R.string.item_menu_device_alerts, DeviceAlertsActivity.class);
        assertTrue(idleUntil(() -> shows(alerts, android.R.id.list, "High CPU")));
        Activity software = openRow(details, R.string.item_menu_device_software, DeviceSoftwareActivity.class);
        // This device has no software in the store, so the page shows its empty-state title.
        assertEquals("No Software Installed Found", ((TextView) software.findViewById(R.id.lblNoDataTitle)).getText().toString());
        Activity notes = openRow(details, R.string.item_menu_device_notes, DeviceNotesActivity.class);
        assertTrue(idleUntil(() -> ((TextView) notes.findViewById(R.id.txtNotesView)).getText().toString().equals("Rack 2, slot 4")));

        Activity documents = openRow(details, R.string.item_menu_device_documents, DeviceDocumentsActivity.class);
        // Document 403, attached above, lists under its file name.
        assertTrue(idleUntil(() -> shows(documents, android.R.id.list, "warranty.txt")));
    }

    /** Taps the row of the list that shows the text and opens the page it starts. */
    private static <T extends Activity> T tap(Activity activity, int listId, String text, Class<T> page) {
        // Waiting for the text first guarantees that the search loop below finds a row and ends.
        assertTrue(idleUntil(() -> shows(activity, listId, text)));
        AdapterView<?> list = activity.findViewById(listId);
        int row = 0;
        // Picks the first row whose text contains the given text, then clicks that position.
        while (!texts(list.getAdapter().getView(row, null, list)).contains(text)) {
            row++;
        }
        list.performItemClick(null, row, row);
        return open(page, nextStarted(activity));
    }

    @Test
    public void aPrintersSuppliesShowAndItsTicketsOnce() {
        ActionDrawerListMenu hub = open(ActionDrawerListMenu.class, new Intent(context(), ActionDrawerListMenu.class));
        ((ListView) hub.findViewById(R.id.left_drawer)).performItemClick(null, ActionDrawerListMenu.SECTION_INVENTORY, 0);
        // The group row opens a device list, and the device row opens its details page.
        DevicesInventoryActivity printers = tap(hub, android.R.id.list, "Printers", DevicesInventoryActivity.class);
        DeviceDetailsActivity printer = tap(printers, android.R.id.list, "PRN-2F-HP", DeviceDetailsActivity.class);
        // Printer supply levels appear as rows in the device's menu list.
        assertTrue(idleUntil(() -> shows(printer, R.id.listview, "BLACK 35%")));
        assertTrue(shows(printer, R.id.listview, "FUSER 5%"));

        Activity tickets = openRow(printer, R.string.item_menu_device_tickets, TicketsActivity.class);
        assertTrue(idleUntil(() -> shows(tickets, android.R.id.list, "Printer on 2nd floor jams")));
        // Same settling wait as in the group test, to catch the first ticket page being fetched
        // twice.
        long end = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > end);
        String rows = rows((AdapterView<?>) tickets.findViewById(android.R.id.list));
        assertEquals(rows, rows.indexOf("Printer on 2nd floor jams"), rows.lastIndexOf("Printer on 2nd floor jams"));
    }

    @Test
    public void savedNotesAndEditedGeneralInfoReachTheServer() {
        DeviceDetailsActivity details = deviceDetails(server, 14);
        DeviceNotesActivity notes = openRow(details, R.string.item_menu_device_notes, DeviceNotesActivity.class);
        // The edit must start only after the existing notes have loaded; otherwise the appended
        // text would replace them rather than extend them.
        assertTrue(idleUntil(() -> ((TextView) notes.findViewById(R.id.txtNotesView)).getText().length() > 0));
        shadowOf(notes).clickMenuItem(R.id.quick_btnEdit);
        ((EditText) notes.findViewById(R.id.txtNotesViewEdit)).append("Returned to stock.");
        notes.findViewById(R.id.btnSave).performClick();
        // The server copy must end with the new text and, on the next line, still start with the
        // old notes.
        assertTrue(idleUntil(() -> device(14).notes.endsWith("Returned to stock.")));
        assertTrue(device(14).notes.startsWith("Loaner until the new one arrives."));

        DeviceGeneralInformationTabletActivity info = openRow(details, R.string.item_menu_device_general_info,
                DeviceGeneralInformationTabletActivity.class);
        shadowOf(info).clickMenuItem(R.id.quick_btnEdit);
        // The edit intent is kept so the editor's result can later be delivered against it.
        Intent edit = nextStarted(info);
        DeviceInfoEditableActivity editor = open(DeviceInfoEditableActivity.class, edit);
        // The editor is pre-filled from the device, here with the current name.
        assertEquals("LT-JLEE", ((EditText) editor.findViewById(R.id.txtName)).getText().toString());
        ((EditText) editor.findViewById(R.id.txtName)).setText("LT-JLEE-2");
        ((EditText) editor.findViewById(R.id.txtTag)).setText("BEL-0999");
        editor.findViewById(R.id.btnSave).performClick();
        // The save is done only when the server holds the new name and the editor has set its
        // result; both happen asynchronously.
        assertTrue(idleUntil(() -> device(14).name.equals("LT-JLEE-2") && shadowOf(editor).getResultIntent() != null));
        assertEquals("BEL-0999", device(14).assetTag);
        // Fields the user did not touch keep their server values.
        assertEquals("Apple", device(14).manufacturer);

        // The results come back; the device page asks for the device again and shows it.
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, result(editor));
        // The general-info page's own result is passed on to the details page, using the intent
        // that started the general-info page and the result code it set.
        shadowOf(details).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), result(info));
        // On that result, the details page starts general info again, and it shows the renamed
        // device.
        DeviceGeneralInformationTabletActivity again = open(DeviceGeneralInformationTabletActivity.class, nextStarted(details));
        assertEquals("LT-JLEE-2", ((TextView) again.findViewById(R.id.lblDeviceName)).getText().toString());
        again.onBackPressed();
        // Backing out of the reopened page and delivering its result refreshes the details list
        // with the new name.
        shadowOf(details).receiveResult(again.getIntent(), shadowOf(again).getResultCode(), result(again));
        assertTrue(shows(details, R.id.listview, "LT-JLEE-2"));
    }

    @Test
    public void aRecreatedNotesScreenShowsTheNotesOnce() {
        device(11).notes = "Rack 2, slot 4";
        DeviceDetailsActivity details = deviceDetails(server, 11);
        // Only the intent is kept; a second notes screen is built from a copy of it, so the test
        // holds the controller needed to recreate it.
        Intent started = openRow(details, R.string.item_menu_device_notes, DeviceNotesActivity.class).getIntent();
        ActivityController<DeviceNotesActivity> notes = Robolectric.buildActivity(DeviceNotesActivity.class, copy(started)).setup();
        assertTrue(idleUntil(() -> ((TextView) notes.get().findViewById(R.id.txtNotesView)).getText().toString().equals("Rack 2, slot 4")));
        // Recreation tears down and rebuilds the activity from its saved state.
        notes.recreate();
        ViewGroup pane = notes.get().findViewById(R.id.fragment_devices_notes);
        assertTrue(idleUntil(() -> texts(pane).contains("Rack 2, slot 4")));
        // Exactly one child in the pane means the notes fragment was not added a second time after
        // recreation. The message lists the pane's text.
        assertEquals(texts(pane), 1, pane.getChildCount());
    }

    @Test
    public void aRecreatedEditScreenKeepsTheTypedName() {
        DeviceDetailsActivity details = deviceDetails(server, 14);
        DeviceGeneralInformationTabletActivity info = openRow(details, R.string.item_menu_device_general_info,
                DeviceGeneralInformationTabletActivity.class);
        shadowOf(info).clickMenuItem(R.id.quick_btnEdit);
        ActivityController<DeviceInfoEditableActivity> editor =
                Robolectric.buildActivity(DeviceInfoEditableActivity.class, copy(nextStarted(info))).setup();
        ((EditText) editor.get().findViewById(R.id.txtName)).setText("LT-JLEE-2");
        editor.recreate();
        assertEquals("LT-JLEE-2", ((EditText) editor.get().findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void wakeOnLanReachesTheServerAndShowsTheToast() {
        DeviceDetailsActivity details = deviceDetails(server, 13);
        details.findViewById(R.id.btnWOL).performClick();
        assertTrue(idleUntil(() -> "Wake-on-LAN sent".equals(ShadowToast.getTextOfLatestToast())));
        // Exactly one wake request means the button sent a single call.
        assertEquals(1, device(13).wakeRequests);
    }

    @Test
    public void qrLinksOpenTheirDeviceWithTheirProfileOrTheLoggedInOne() {
        Persistence persistence = new Persistence(context());
        // Two stored profiles with distinct uuids; desk-a's user is recorded as logged in and set
        // as the cache's current user.
        profile.setUuid("desk-a");
        persistence.updateProfileInDB(profile);
        ProfileUser other = loginDesktop(server);
        other.setUuid("desk-b");
        persistence.updateProfileInDB(other);
        persistence.storeLoggedInUserId(profile.getId());
        Cache.setCurrentUser(profile);

        // The %s slot takes the profile uuid the link names; the rest of the path is fixed.
        String link = "belsanor://qr-%s/LT-JLEE/C02XJLEE/14";
        // desk-z matches no stored profile: the device still opens, and the logged-in profile
        // stays desk-a.
        Intent unknown = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(link, "desk-z")));
        Activity first = open(DeviceDetailsActivity.class, unknown);
        assertTrue(idleUntil(() -> shows(first, R.id.listview, "Jordan Lee")));
        assertEquals("desk-a", persistence.getUserLogged().getUuid());

        // desk-b matches the second profile, which becomes the logged-in one.
        Intent known = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(link, "desk-b")));
        Activity second = open(DeviceDetailsActivity.class, known);
        assertTrue(idleUntil(() -> shows(second, R.id.listview, "Jordan Lee")));
        assertEquals("desk-b", persistence.getUserLogged().getUuid());

        // The "as" form carries only a device id, 13 here, and opens with the current profile.
        Activity third = open(DeviceDetailsActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("belsanor://as/13")));
        assertTrue(idleUntil(() -> shows(third, R.id.listview, "Priya Shah")));
    }
}
