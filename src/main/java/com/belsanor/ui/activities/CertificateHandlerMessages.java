/*
 * Callback run to repeat a request once the user has trusted a certificate.
 */
package com.belsanor.ui.activities;

/**
 * Listener that a screen hands to BaseActivity so that a request refused over an untrusted or
 * changed certificate is sent again once the user accepts the certificate.
 */
public interface CertificateHandlerMessages {

    void executeRequestAgain();
}
