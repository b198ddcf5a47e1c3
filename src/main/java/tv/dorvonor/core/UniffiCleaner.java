package tv.dorvonor.core;

// Registers objects for cleanup and returns a handle that runs the
// cleanup task.
public interface UniffiCleaner {
    Companion COMPANION = Companion.INSTANCE;

    Cleanable register(Object value, Runnable cleanUpTask);

    // The cleanable interface for cleaning up referenced objects.
    public interface Cleanable {
        /**
         * Runs the cleanup task that was passed to register with value.
         */
        void clean();
    }

    final class Companion {
        static final Companion INSTANCE = new Companion();
        private Companion() {}
    }
}
