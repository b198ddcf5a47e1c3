package tv.dorvonor.core;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/**
 * Bytes handed across the FFI boundary: a length followed by a pointer to the data.
 */
@Structure.FieldOrder({ "len", "data" })
public class ForeignBytes extends Structure {
    // JNA lays these fields out in FieldOrder order, so len precedes data.
    public int len;
    public Pointer data;

    // Use ByValue where the native signature takes the struct itself, not a pointer.
    public static final class ByValue extends ForeignBytes implements Structure.ByValue {
    }
}
