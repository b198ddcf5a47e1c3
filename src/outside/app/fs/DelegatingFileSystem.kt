package app.fs

import okio.FileHandle
import okio.FileMetadata
import okio.FileSystem
import okio.Path
import okio.Source

import java.io.IOException

/**
 * openReadOnly, source and close pass straight through to delegate.
 */
class DelegatingFileSystem(
    public val delegate: okio.FileSystem,
) : okio.FileSystem() {

    /**
     * For a symlink this returns a new FileMetadata that copies every field of the delegate's
     * result. For any other path, including a missing one (null), the delegate's result is
     * returned unchanged.
     */
    override fun metadataOrNull(path: Path): okio.FileMetadata? {
        val metadata = delegate.metadataOrNull(path)
        if (metadata != null && metadata.symlinkTarget != null) {
            return FileMetadata(
                isRegularFile = metadata.isRegularFile,
                isDirectory = metadata.isDirectory,
                symlinkTarget = metadata.symlinkTarget,
                size = metadata.size,
                createdAtMillis = metadata.createdAtMillis,
                lastModifiedAtMillis = metadata.lastModifiedAtMillis,
                lastAccessedAtMillis = metadata.lastAccessedAtMillis,
                extras = metadata.extras,
            )
        }
        return metadata
    }

    override fun openReadOnly(file: Path): FileHandle = delegate.openReadOnly(file)

    @Throws(IOException::class)
    override fun source(file: Path): Source = delegate.source(file)

    override fun close(): Unit = delegate.close()

    override fun toString(): String = "${this::class.simpleName}($delegate)"
}
