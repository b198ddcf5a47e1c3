/*
 * Holds a single string behind get and set; where it is kept is left to implementations.
 */
package tv.dorvonor.core.play;

public interface CapsStore {
    String get();
    void set(String value);
}
