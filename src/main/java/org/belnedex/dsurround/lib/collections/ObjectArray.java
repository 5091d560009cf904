/*
 * An ArrayList subclass that adds no behaviour; both constructors go straight to ArrayList.
 */
package org.belnedex.dsurround.lib.collections;

import java.util.ArrayList;

/// A growable array of objects.
public class ObjectArray<T> extends ArrayList<T> {

    public ObjectArray() {
    }

    public ObjectArray(final int initialCapacity) {
        super(initialCapacity);
    }
}
