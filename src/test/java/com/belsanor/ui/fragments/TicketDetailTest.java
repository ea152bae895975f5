/*
 * Robolectric tests that open the ticket detail screen against a local help-desk server and check
 * both what the screen shows and what reached the server's store. Each test starts a fresh server
 * and logs in before any screen opens. open builds the activity for one ticket and keeps its
 * fragment in the shared fields. settle then waits until the app's HTTP client has had no request
 * in flight for several idle rounds. The helpers after that read the comment list through its
 * header-wrapping adapter, type comments and choose rows in the latest dialog, settling after each
 * choice.
 */
package com.belsanor.ui.fragments;

import static com.belsanor.TestSupport.context;
import static com.belsanor.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.graphics.Rect;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.TestSupport;
import com.belsanor.models.Comment;
import com.belsanor.models.User;
import com.belsanor.providers.RetrofitProvider;
import com.belsanor.stubserver.HelpDeskServer;
import com.belsanor.stubserver.Model;
import com.belsanor.ui.activities.CommentActivity;
import com.belsanor.ui.activities.NewPurchaseActivity;
import com.belsanor.ui.activities.TicketDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * The ticket detail screen against the replacement server: reading a ticket, comments and notes,
 * status, priority, assignee, time spent, attachments and purchases.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketDetailTest {

    /**
     * A new server per test, so changes one test makes to the store never carry into the next.
     */
    private HelpDeskServer server;
    /**
     * Set by open and replaced on each call, so after a second open both fields point at the new
     * screen.
     */
    private TicketDetailActivity activity;
    private TicketDetailsFragment fragment;

    @Before
    public void setUp() {
        server = HelpDeskServer.start();
        // The login needs the server that was just started.
        TestSupport.loginDesktop(server);
    }

    @After
    public void tearDown() {
        // Shuts down each server so the next test's setUp can start its own.
        server.shutdown();
    }

    private Model.Ticket serverTicket(int id) {
        // Reads the server's own record rather than the app's copy, so assertions show what
        // actually reached the server.
        return server.store().desktop.ticket(id);
    }

    /** Opens the ticket as a row tap does and waits until every answer has arrived. */
    private void open(int id) {
        // The ticket id travels as a String under "TICKET_DETAIL", the same way a row tap sends
        // it.
        Intent intent = new Intent(context(), TicketDetailActivity.class).putExtra("TICKET_DETAIL", String.valueOf(id));
        activity = Robolectric.buildActivity(TicketDetailActivity.class, intent).setup().get();
        // The fragment can only be looked up after setup(), because the activity adds it during
        // its create step.
        fragment = (TicketDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.ticket_detail_container);
        // The ticket and its comments load asynchronously, so nothing may be asserted until settle
        // returns.
        settle();
    }

    /** Idles until no request of the app has been under way for a few rounds. */
    private void settle() {
        // This is the dispatcher of the client behind the app's Retrofit, so it counts only the
        // app's own calls.
        Dispatcher calls = ((OkHttpClient) RetrofitProvider.getRetrofit(context()).callFactory()).dispatcher();
        int[] quiet = {0};
        // Each idle round sets quiet to one more than before when no call is running or queued,
        // and back to 0 otherwise; the test passes on the fourth quiet round in a row (1, 2, 3, 4
        // > 3). A request that a finished answer starts, such as loading comments after the ticket
        // arrives, resets the count.
        assertTrue(idleUntil(() -> (quiet[0] = calls.runningCallsCount() + calls.queuedCallsCount() == 0 ? quiet[0] + 1 : 0) > 3));
    }

    private ListAdapter comments() {
        // The list has a header, so its adapter is a HeaderViewListAdapter; the wrapped adapter
        // holds only the Comment rows, with the description row at index 0.
        return ((HeaderViewListAdapter) fragment.commentList.getAdapter()).getWrappedAdapter();
    }

    private boolean listShows(String body) {
        for (int i = 0; i < comments().getCount(); i++) {
            if (body.equals(((Comment) comments().getItem(i)).getBody())) {
                return true;
            }
        }
        return false;
    }

    private View header() {
        // Position 0 of the outer adapter is the header, which holds the summary, the status icon
        // and the purchase list.
        return fragment.commentList.getAdapter().getView(0, null, fragment.commentList);
    }

    private void comment(String text) {
        // Opens the comment entry before typing. Saving is left to the caller, so tests can check
        // the save button first.
        fragment.commentButton.performClick();
        fragment.commentTextField.setText(text);
    }

    private void pick(int item) {
        // The latest dialog is the one the preceding button click opened. The row position chooses
        // the item, and settle waits for the request that the choice sends.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        settle();
    }

    /** True when the view is shown with a height on the screen as Robolectric lays it out. */
    private static boolean seen(View view) {
        // isShown alone is true for a view with zero size, so height and visible area are checked
        // as well.
        return view != null && view.isShown() && view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect());
    }

    @Test
    public void openingTicketShowsSummaryAndComments() {
        open(101);
        assertTrue(seen(fragment.commentList));
        // findViewById on the list reaches the header's views because the header is one of the
        // list's children.
        assertTrue(seen(fragment.commentList.findViewById(R.id.lblTicketDetailSummary)));
        assertEquals("Printer on 2nd floor jams", ((TextView) header().findViewById(R.id.lblTicketDetailSummary)).getText().toString());
        // The description comes first, then the three comments.
        assertEquals(serverTicket(101).comments.size() + 1, comments().getCount());
        for (Model.Comment comment : serverTicket(101).comments) {
            assertTrue(listShows(comment.body));
        }
    }

    @Test
    public void onlyATicketPastItsDueDateShowsThePastDueIcon() {
        open(101);
        assertTrue(seen(fragment.commentList.findViewById(R.id.ticketStatusIcon)));
        open(105);
        // After the second open, the lookup runs on the new screen's list; this ticket's icon is
        // present but hidden.
        assertFalse(fragment.commentList.findViewById(R.id.ticketStatusIcon).isShown());
    }

    @Test
    public void addingNoteWithPictureReachesServerAndListOnlyWithContent() throws Exception {
        open(105);
        // Save stays disabled while the text is empty, and the steps below show it follows the
        // text both ways.
        assertFalse(fragment.saveComment.isEnabled());
        comment("Spooler restarted");
        assertTrue(fragment.saveComment.isEnabled());
        fragment.commentTextField.setText("");
        assertFalse(fragment.saveComment.isEnabled());

        fragment.commentTextField.setText("Spooler restarted");
        // Marks the comment as an internal note, which the server stores with isPublic false.
        fragment.internalNoteButton.performClick();
        File picture = File.createTempFile("screen", ".png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        Uri picked = Uri.parse("content://gallery.test/images/7");
        // The fake cursor answers every query for the picked URI with the temp file's path in
        // column 0. This lets the fragment turn the content URI into a file path.
        shadowOf(activity.getContentResolver()).setCursor(picked, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public String getString(int column) { return picture.getPath(); }
            public void close() { }
        });
        // Hands the gallery result straight to the fragment, as if the picker had returned the
        // picked URI.
        fragment.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(picked));
        fragment.saveComment.performClick();
        settle();

        // The newest comment is the last one in the server's list.
        Model.Comment stored = serverTicket(105).comments.get(serverTicket(105).comments.size() - 1);
        assertEquals("Spooler restarted", stored.body);
        assertFalse(stored.isPublic);
        assertEquals(picture.getName(), server.store().file(stored.attachmentId).contentName);
        assertTrue(listShows("Spooler restarted"));
    }

    @Test
    public void closingAndReopeningChangeServerStatus() {
        open(102);
        fragment.statusButton.performClick();
        pick(0);
        assertEquals("closed", serverTicket(102).status);
        // Closing returns result code 100 and finishes the activity, so the next step has to open
        // the ticket again.
        assertEquals(100, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        open(102);
        fragment.statusButton.performClick();
        // On the closed ticket, the status button's dialog reopens the ticket through its positive
        // button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("open", serverTicket(102).status);

        // The switch closes through a "#close" line, which the comment leaves out.
        comment("Replaced the dock");
        fragment.switchCloseTicket.setChecked(true);
        fragment.saveComment.performClick();
        settle();
        assertEquals("closed", serverTicket(102).status);
        assertTrue(listShows("Replaced the dock"));
    }

    @Test
    public void priorityAssigneeAndTimeSpentReachServer() {
        open(105);
        fragment.priorityButton.performClick();
        // The third priority row (index 2) is stored as priority 3.
        pick(2);
        assertEquals(3, serverTicket(105).priority);

        fragment.assignButton.performClick();
        // The assign dialog shows only after the user list has arrived from the server, hence the
        // settle before reading its adapter.
        settle();
        ListAdapter users = (ListAdapter) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter();
        int sam = 0;
        // Searches the dialog's rows for the first name starting with "Sam". That index is the
        // position pick clicks. If no row matches, getItem eventually fails.
        while (!((User) users.getItem(sam)).getDisplayFullName().startsWith("Sam")) {
            sam++;
        }
        pick(sam);
        assertEquals(Integer.valueOf(2), serverTicket(105).assigneeId);

        fragment.timeSpentButton.performClick();
        pick(2);
        // The third time-spent row (index 2) is stored as 3600.
        assertEquals(3600, serverTicket(105).timeSpent);
    }

    @Test
    public void longCommentOpensWholeAndCopies() {
        // A new char[500] is all '\0', so the replace gives exactly 500 'x' characters.
        String text = new String(new char[500]).replace('\0', 'x');
        // Added to the store before open, so the screen loads it with the other comments.
        server.store().desktop.comment(serverTicket(104), null, text, true, "comment");
        open(104);
        int row = 0;
        while (!text.equals(((Comment) comments().getItem(row)).getBody())) {
            row++;
        }
        // List positions count the header as 0, so the comment at adapter row r sits at position r
        // + 1.
        fragment.commentList.performItemClick(null, row + 1, row);
        Intent request = shadowOf(activity).getNextStartedActivity();

        // The intent that the row click started is built into a real CommentActivity, to check
        // what it receives.
        CommentActivity full = Robolectric.buildActivity(CommentActivity.class, request).setup().get();
        TextView body = full.findViewById(R.id.ticket_description);
        assertEquals(text, body.getText().toString());
        // Tapping the full text copies it to the clipboard.
        body.performClick();
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void attachmentOpensWithItsFileName() throws Exception {
        // The attachment is saved to external storage, which needs these permissions and mounted
        // storage.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open(101);
        int row = 0;
        while (((Comment) comments().getItem(row)).getId() != 302) {
            row++;
        }
        // The row view is built straight from the adapter, so the test works whether or not that
        // row is on screen.
        comments().getView(row, null, fragment.commentList).findViewById(R.id.attachmentField).performClick();
        Intent[] viewer = new Intent[1];
        // The download finishes asynchronously, so the test idles until the viewer intent shows
        // up. The array carries it out of the lambda.
        assertTrue(idleUntil(() -> (viewer[0] = shadowOf(activity).getNextStartedActivity()) != null));

        // The test relies on comment 302 being the second comment of ticket 101 on the server.
        Model.FileBlob file = server.store().file(serverTicket(101).comments.get(1).attachmentId);
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertEquals("302_" + file.contentName, viewer[0].getData().getLastPathSegment());
        // The saved copy is named as the viewer URI is, "302_" plus the attachment's name, under
        // download/belsanor-cache.
        File saved = new File(Environment.getExternalStorageDirectory(), "download/belsanor-cache/302_" + file.contentName);
        assertArrayEquals(file.bytes(), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void purchaseAddedAndApprovedIsStored() {
        open(105);
        shadowOf(activity).clickMenuItem(R.id.action_add_purchase);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPurchaseActivity.class.getName(), request.getComponent().getClassName());

        NewPurchaseActivity form = Robolectric.buildActivity(NewPurchaseActivity.class, request).setup().get();
        ((EditText) form.findViewById(R.id.txtPurchase)).setText("Toner");
        ((EditText) form.findViewById(R.id.txtQuantity)).setText("2");
        ((EditText) form.findViewById(R.id.txtPrice)).setText("39.5");
        form.findViewById(R.id.btnSave).performClick();
        settle();
        // A successful save ends the form with RESULT_FIRST_USER.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(form).getResultCode());
        Model.Purchase stored = server.store().desktop.purchases.get(server.store().desktop.purchases.size() - 1);
        assertEquals(105, stored.ticketId);
        assertEquals("Toner", stored.name);
        assertFalse(stored.approved);

        // Returning the form's result to the detail activity makes it load the purchase list
        // again.
        shadowOf(activity).receiveResult(request, Activity.RESULT_FIRST_USER, shadowOf(form).getResultIntent());
        settle();
        ListView purchases = header().findViewById(R.id.purchase_list);
        assertEquals(1, purchases.getAdapter().getCount());
        // The first purchase row's action button is the one that approves.
        purchases.getAdapter().getView(0, null, purchases).findViewById(R.id.example_row_b_action_1).performClick();
        settle();
        // stored was read before the approval, so this passes only because the server marks that
        // same record.
        assertTrue(stored.approved);
    }
}
