package co.infinum.goldfinger;

/**
 * Stand-in for Goldfinger 1.x's Error (co.infinum.goldfinger; only 2.x is served). The read
 * problems the user can retry (PARTIAL ... TOO_FAST) are not critical; the rest end the attempt.
 */
public enum Error {
    PARTIAL(false),
    INSUFFICIENT(false),
    DIRTY(false),
    TOO_SLOW(false),
    TOO_FAST(false),
    HARDWARE_UNAVAILABLE(true),
    CRYPTO_OBJECT_INIT(true),
    ENCRYPTION_FAILED(true),
    DECRYPTION_FAILED(true);

    private final boolean critical;

    Error(boolean critical) {
        this.critical = critical;
    }

    public boolean isCritical() {
        return critical;
    }
}
