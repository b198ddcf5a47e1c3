package app.icons;

/**
 * One path of an IconCatalog icon: LabeledFlag (filled, even-odd or not), LabeledLong (filled in its own colour)
 * or LabeledFloat (stroked at its width).
 */
public interface PathSpec {
}
