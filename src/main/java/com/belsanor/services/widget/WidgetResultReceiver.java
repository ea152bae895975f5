/*
 * Hands results sent to this ResultReceiver to one Receiver set with setReceiver. Delivery runs on
 * the thread of the Handler given to the constructor.
 */
package com.belsanor.services.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries the widget service's results back to the widget provider that asked for them.
 */
public class WidgetResultReceiver extends ResultReceiver {

    /**
     * Stays null until setReceiver is called, and can be set back to null.
     */
    private Receiver mReceiver;

    public WidgetResultReceiver(Handler handler) {
        super(handler);
    }

    /**
     * Gets each result sent through this receiver.
     */
    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // A result that arrives while no receiver is set is dropped.
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
