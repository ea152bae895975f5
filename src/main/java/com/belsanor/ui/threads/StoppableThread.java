/*
 * Thread subclass that runs itself on a separate runner thread, which startThread creates and
 * stopThread interrupts; both are synchronized, and isActivityAlive tracks whether running should
 * continue.
 */
package com.belsanor.ui.threads;

public class StoppableThread extends Thread {

    protected volatile Thread runner;
    protected boolean isActivityAlive;

    public StoppableThread() {
        super();
        isActivityAlive = true;
    }

    public void setActivityAlive(boolean isActivityAlive) {
        this.isActivityAlive = isActivityAlive;
    }

    public synchronized void startThread() {
        if (runner == null) {
            isActivityAlive = true;
            runner = new Thread(this);
            runner.start();
        }
    }

    public synchronized void stopThread(){
        if (runner != null){
            isActivityAlive = false;
            // The reference is cleared before the interrupt so that a later startThread sees null
            // and creates a fresh runner.
            Thread moribund = runner;
            runner = null;
            moribund.interrupt();
        }
    }
}
