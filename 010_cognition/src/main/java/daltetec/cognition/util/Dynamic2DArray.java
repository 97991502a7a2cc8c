/*
 * A grid of T held in a jagged Object array whose outer array grows through addRow and is counted
 * by rows(), while each inner array grows through addColumn and is counted by cols(). For example,
 * new Dynamic2DArray(3, 2) gives rows() 3 and cols() 2. Growth copies the arrays, and new cells
 * start as null.
 */
package daltetec.cognition.util;

import java.util.Arrays;

/**
 * A 2d array of specified size. When addRow or addColumn methods are called, the
 * array will grow appropriately such that a new row or column will exist.
 */
public class Dynamic2DArray<T> {

    private boolean empty = true;
    private T[][] data;

    @SuppressWarnings("unused")
    private Dynamic2DArray() {
    }

    public Dynamic2DArray(int cols, int rows) {
        if (cols == 0 || rows == 0) {
            throw new IllegalArgumentException("Cannot have a 2d array with a 0 dimension.");
        } else {
            // The backing store is an Object array cast to T[][]; this works because generics are
            // erased and the array itself is never returned.
            data = (T[][]) new Object[cols][rows];
        }
    }

    public T get(int col, int row) {
        return data[col][row];
    }

    public T getLastOnRow(int col) {
        return data[col][data[col].length - 1];
    }
    
    public T getLastOnCol(int row) {
        return data[data.length - 1][row];
    }

    public void set(int col, int row, T val) {
        // empty becomes false on the first set and never turns true again, even if null is stored.
        empty = false;
        data[col][row] = val;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void addColumn() {
        for (int i = 0; i < data.length; i++) {
            // Every inner array gets one extra trailing slot, which keeps all inner arrays the
            // same length.
            data[i] = Arrays.copyOf(data[i], data[i].length + 1);
        }
    }

    public void addRow() {
        data = Arrays.copyOf(data, data.length + 1);
        // The new inner array takes the length of data[0], which is valid only while all inner
        // arrays have equal length.
        data[data.length - 1] = (T[]) new Object[data[0].length];
    }

    public int rows() {
        return data.length;
    }

    public int cols() {
        return data[0].length;
    }

    /**
     * Only the dimensions are compared, never the contents.
     */
    public boolean sameSize(Dynamic2DArray d) {
        if (this.rows() != d.rows()) {
            return false;
        }
        if (this.cols() != d.cols()) {
            return false;
        }
        return true;
    }
}
