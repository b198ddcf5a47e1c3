package tv.dorvonor.core;

/* Singleton marker standing in for a missing native pointer. */
public final class NoPointer {
    public static final NoPointer INSTANCE = new NoPointer();

    /**
     * Private constructor keeps INSTANCE the only instance, so == comparisons hold.
     */
    private NoPointer() {
    }
}
