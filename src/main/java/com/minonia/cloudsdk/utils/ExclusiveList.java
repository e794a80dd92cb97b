package com.minonia.cloudsdk.utils;

/**
 * Singly linked list that keeps its added values unique.
 * 
 * 0) Example of usage
 * 
 * <pre>
 * ExclusiveList&lt;Object&gt; list = new ExclusiveList&lt;Object&gt;();
 * Object o = null;
 * Item item = list.add(o);
 * assert item != null: item.value() = o;
 * item = list.add(o);
 * assert item == null;
 * 
 * assert list.remove(o) == true;
 * item = list.first();
 * assert item == null;
 * item = list.add(o);
 * assert item != null: item.value() = o;
 * </pre>
 * 
 * 1) <u>Add</u> ({@link ExclusiveList#add(Object)}) method will be useful when
 * taking care of notification listeners.
 * 
 * <p>
 * Side-note: It is nice to assure that a listener is not added twice.
 * <p>
 * 2) <u>Remove</u> ({@link ExclusiveList#remove(Object)}) will help us when
 * collecting dead listeners.
 * 
 * @param <T>
 *            Values are compared by identity (<code>==</code>).
 */
public class ExclusiveList<T> {

    private Item mRoot = null;

    /**
     * First non-removed element of the list.
     * 
     * @return {@link Item} instance or NULL if there is no such element.
     */
    public Item first() {
        // Removed items are unlinked by remove(), so the root is normally live, but skipping
        // flagged items keeps this safe if a removed item is ever reachable.
        Item item = mRoot;
        do {
            if (item == null) {
                item = null;
                break;
            }
            if (item.mRemoved) {
                item = item.mNext;
                continue;
            }
            break;
        } while (true);
        return item;
    }

    /**
     * Adds value or returns NULL if there is value <code>val</code> inside
     * already. Identity (<code>==</code>) is used as comparison predicate.
     * 
     * @param val wrapped value to be added into list.
     * @return NULL in a prohibited situations, and {@link Item} instance when
     *         value added.
     */
    public Item add(T val) {
        Item item = mRoot;
        do {
            if (item == null) {
                // Reached only after scanning every item without a live match. The new item is put
                // in front of the current root, so the newest value is returned first by first().
                mRoot = item = new Item(mRoot, val);
                break;
            }
            // Identity comparison also works for null, so null can be held once. Removed items
            // never block a re-add.
            if (!item.mRemoved && item.mValue == val) {
                item = null;
                break;
            } else {
                item = item.mNext;
            }
        } while (true);
        return item;
    }

    /**
     * Removes value from exclusive list.
     * 
     * @param val value to be removed (if found by identity)
     * @return <code>false</code> when the value was not found
     */
    public boolean remove(T val) {
        Item item = mRoot;
        Item parent = null;
        boolean removed = false;
        do {
            if (item == null) {
                removed = false;
                break;
            }
            // Values are unique, so at most one live item can match and the loop stops at the
            // first one.
            if (item.mRemoved || item.mValue != val) {
                parent = item;
                item = item.mNext;
                continue;
            }
            // The flag is set before unlinking, and the item keeps its mNext. A caller still
            // holding this item can call next() and carry on through the list.
            item.mRemoved = true;
            if (parent != null) {
                parent.mNext = item.mNext;
            } else {
                mRoot = item.mNext;
            }
            removed = true;
            break;
        } while (true);
        return removed;
    }

    /**
     * List element wrapper.
     * 
     * Trivial singly-linked list node, iterated via {@link #next()}.
     */
    public class Item {

        Item mNext;

        final T mValue;

        /**
         * Marks the item as removed so that iteration skips it.
         */
        boolean mRemoved;

        @SuppressWarnings({
                "rawtypes", "unchecked"
        })
        Item(Item next, T value) {
            mNext = next;
            mValue = value;
            mRemoved = false;
        }

        /**
         * Follows mNext past flagged items. A removed item may still point at a later item that
         * was removed afterwards, so this must loop rather than step once.
         */
        public Item next() {
            Item next = this;
            do {
                next = next.mNext;
                if (next == null) {
                    return null;
                }
            } while (next.mRemoved);
            return next;
        }

        public T value() {
            return mValue;
        }

    } // class Item

}
