/*
 * Declares a single parameterless done() hook for subclasses to implement.
 */
package com.belsanor.services.callbacks;

public abstract class UsefulCallback{

    public abstract void done();

}
