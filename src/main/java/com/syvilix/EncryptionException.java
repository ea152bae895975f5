package com.syvilix;

/**
 * Signifies something went wrong during encryption and should be handled if the minimum encryption not supported or it failed to decrypted a string.
 */
public final class EncryptionException extends RuntimeException {
    EncryptionException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Reuses the cause's message as this exception's message while keeping the cause attached.
     */
    EncryptionException(Throwable throwable) {
        super(throwable.getMessage(), throwable);
    }
}
