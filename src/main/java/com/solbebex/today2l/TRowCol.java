/*
 * Row and column start at -1; isValid needs both to be non-negative.
 */
package com.solbebex.today2l;

class TRowCol {
    int col;
    int row;

    TRowCol() {
        this.col = -1;
        this.row = -1;
    }

    boolean isValid() {
        return ((row >= 0) && (col >= 0));
    }
}
