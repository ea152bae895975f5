package com.belsanor.aaandroid;

/**
 * R resource file reference class
 *
 */
public final class R {
}
