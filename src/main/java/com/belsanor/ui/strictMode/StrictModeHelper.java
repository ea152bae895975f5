/*
 * Offers a static enableDefaults method whose empty body gives each call no effect.
 */
package com.belsanor.ui.strictMode;

public class StrictModeHelper {

    public static void enableDefaults(){
    }
}
