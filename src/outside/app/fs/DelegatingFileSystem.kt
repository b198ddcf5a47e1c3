/*
 * Wraps another okio FileSystem and hands every operation to it, holding no state beyond that
 * delegate reference. Only metadataOrNull adds logic of its own, rebuilding the metadata for
 * symlinks. Every other call returns or throws whatever the delegate does.
 */
package app.fs

import okio.FileHandle
import okio.FileMetadata
import okio.FileSystem
import okio.Path
import okio.Sink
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
        // Looked up once, so the symlink check and the returned value both come from the same
        // delegate result.
        val metadata = delegate.metadataOrNull(path)
        // A missing path yields null here, which short-circuits before symlinkTarget is read.
        if (metadata != null && metadata.symlinkTarget != null) {
            // All eight fields are read from the delegate's result, including extras, so no
            // attribute is dropped in the new object.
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

    /**
     * Resolution happens entirely in the delegate, so the returned path reflects the delegate's
     * view of links and roots.
     */
    override fun canonicalize(path: Path): Path = delegate.canonicalize(path)

    override fun list(dir: Path): List<Path> = delegate.list(dir)

    override fun listOrNull(dir: Path): List<Path>? = delegate.listOrNull(dir)

    /**
     * Both flags go through unchanged, so how a conflicting mustCreate and mustExist pair is
     * handled rests with the delegate.
     */
    override fun openReadWrite(file: Path, mustCreate: Boolean, mustExist: Boolean): FileHandle =
        delegate.openReadWrite(file, mustCreate, mustExist)

    override fun sink(file: Path, mustCreate: Boolean): Sink = delegate.sink(file, mustCreate)

    override fun appendingSink(file: Path, mustExist: Boolean): Sink = delegate.appendingSink(file, mustExist)

    override fun createDirectory(dir: Path, mustCreate: Boolean): Unit = delegate.createDirectory(dir, mustCreate)

    /**
     * Whether the move is truly atomic depends solely on the delegate's implementation.
     */
    override fun atomicMove(source: Path, target: Path): Unit = delegate.atomicMove(source, target)

    override fun delete(path: Path, mustExist: Boolean): Unit = delegate.delete(path, mustExist)

    override fun createSymlink(source: Path, target: Path): Unit = delegate.createSymlink(source, target)

    @Throws(IOException::class)
    override fun source(file: Path): Source = delegate.source(file)

    /**
     * Closing this wrapper also closes the delegate it was given.
     */
    override fun close(): Unit = delegate.close()

    /**
     * Produces, for example, "DelegatingFileSystem(" followed by the delegate's own toString and
     * ")".
     */
    override fun toString(): String = "${this::class.simpleName}($delegate)"
}
