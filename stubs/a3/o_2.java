package a3;

import java.util.AbstractList;

/** Stand-in for the Play Billing library's immutable list; only the empty one is used. */
public class o_2<E> extends AbstractList<E> {

    @Override
    public E get(int index) {
        throw new IndexOutOfBoundsException("Index: " + index);
    }

    @Override
    public int size() {
        return 0;
    }
}
