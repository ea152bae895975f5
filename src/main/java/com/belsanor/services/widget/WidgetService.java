/*
 * Supplies the widget's collection view with a new AdapterWidgetTicketList, built from the
 * application context and binding intent on each call.
 */
package com.belsanor.services.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.belsanor.ui.adapters.AdapterWidgetTicketList;

public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new AdapterWidgetTicketList(getApplicationContext(), intent);
    }
}
