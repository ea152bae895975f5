/*
 * Shows the body of one comment from a cached item, found by the id and position passed in the
 * launching intent. Tapping the text copies that body to the clipboard. onCreate does all the work
 * once the toolbar and text view are bound.
 */
package com.belsanor.ui.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belsanor.R;
import com.belsanor.cache.TicketsCache;
import com.belsanor.models.Comment;
import com.belsanor.models.Ticket;

public class CommentActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.ticket_description)
    TextView textViewDescription;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_description);
        ButterKnife.bind(this);

        if(toolbar != null){
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("Comment");
            }
        }

        if(getIntent() != null) {
            String ticketId = getIntent().getStringExtra("TICKET_DETAIL");
            // The position defaults to 0 when the extra is absent.
            int commentPosition = getIntent().getIntExtra("commentPosition", 0);

            Ticket ticket = TicketsCache.getTicket(ticketId);
            // The bounds check keeps get from throwing: with three comments, positions 0 to 2 are
            // shown, while position 3 leaves the view unchanged and sets no click listener.
            if (ticket != null && ticket.getComments() != null && commentPosition < ticket.getComments().size()) {
                final Comment comment = ticket.getComments().get(commentPosition);
                textViewDescription.setText(comment.getBody(true));

                textViewDescription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyTextToClipboard(comment.getBody(true));
                    }
                });
            }
        }

    }

    private void copyTextToClipboard(String body) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The clip gets no label; if the clipboard service is unavailable, nothing is copied.
        ClipData clip = ClipData.newPlainText(null, body);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
    }
}
