package com.velderix.chainreaction;

/* This class contains the x,y and z coordinates for a point on the grid */
class GridCell {
    /**
     * Integer indices of a cell on the board, each from 0 to its dimension minus one.
     */
    public int x, y, z;
    public GridCell() {
        x = 0;
        y = 0;
        z = 0;
    }
    public GridCell(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
