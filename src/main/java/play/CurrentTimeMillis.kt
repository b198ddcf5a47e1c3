package play

// Wall-clock milliseconds.
val currentTimeMillis: () -> Long = System::currentTimeMillis
