/*
 * A read-only set whose size and membership come from the keys of a HashTrieMap, while iteration
 * is handed to a PersistentKeySetIterator built from the separate root object and that same map.
 */
package app.collections;

import java.util.Iterator;

import immutable.ImmutableSet;

import maps.HashTrieMap;

import markers.EndMarker;

import sets.BaseSet;

public final class PersistentKeySet extends BaseSet implements ImmutableSet {
    /**
     * The shared empty set uses the end marker for both root and owner, with the empty map.
     */
    public static final PersistentKeySet EMPTY = new PersistentKeySet(EndMarker.INSTANCE, EndMarker.INSTANCE, HashTrieMap.EMPTY);
    public final Object root;
    public final Object owner;
    public final HashTrieMap map;

    public PersistentKeySet(Object root, Object owner, HashTrieMap map) {
        this.root = root;
        this.owner = owner;
        this.map = map;
    }

    @Override
    public final int getSize() {
        HashTrieMap map = this.map;
        return map.size;
    }

    @Override
    public final boolean contains(Object element) {
        return this.map.containsKey(element);
    }

    @Override
    public final Iterator iterator() {
        return new PersistentKeySetIterator(this.root, this.map);
    }
}
