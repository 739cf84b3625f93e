package com.velderix.chainreaction;

import android.os.Bundle;

import java.util.LinkedList;
import java.util.Queue;

/* Responsible for abstract game logic */
class ChainEngine {

    private boolean snapshotPending = false;

    private Queue<GridCell> queue = new LinkedList<GridCell>();
    private Queue<GridCell> nextQueue = new LinkedList<GridCell>();
    private int[] playerAtomCount = new int[1];
    private int atomCount;

    private int savedAtomCount;
    private int[] savedPlayerAtoms;

    /**
     * A cell at or above its capacity (mass slot 1) empties, loses its owner, and sends one atom
     * to each neighbour on the board. Neighbours go to nextQueue, so each wave is handled on a
     * separate call.
     */
    private boolean spreadCell(BoardGrid grid, GridCell pos, TurnManager manager) {
        boolean spread = false;
        if (grid.getCellMass(pos, 0)>=grid.getCellMass(pos, 1)) {
            //reset center
            grid.setCellMass(pos, 0, 0);
            grid.setCellType(pos, 2, manager);
            grid.setCellOwner(pos, 0, manager);	 //<- set center to null owner
            GridCell dims = grid.getDimensions();
            //add neighbours to queue
            if (pos.x>0   ) {nextQueue.add(new GridCell(pos.x-1,pos.y,pos.z));}
            if (pos.x<dims.x-1) {nextQueue.add(new GridCell(pos.x+1,pos.y,pos.z));}
            if (pos.y>0   ) {nextQueue.add(new GridCell(pos.x,pos.y-1,pos.z));}
            if (pos.y<dims.y-1) {nextQueue.add(new GridCell(pos.x,pos.y+1,pos.z));}
            if (pos.z>0   ) {nextQueue.add(new GridCell(pos.x,pos.y,pos.z-1));}
            if (pos.z<dims.z-1) {nextQueue.add(new GridCell(pos.x,pos.y,pos.z+1));}
            spread = true;
        }
        return spread;
    }

    /* Write game state to a bundle.  Anything that is serialisable can be stored */
    void saveState(Bundle bundle, BoardGrid grid, TurnManager manager) {
        grid.saveState(bundle);
        manager.saveToBundle(bundle);

        bundle.putInt("engine_atom_count",atomCount);
        // savedPlayerAtoms is not stored, and loadState sizes it again from the player count.
        bundle.putIntArray("engine_player_atom_count",playerAtomCount);
    }

    /* Restore cell state and atom counts to state from before last atom added */
    public void restoreSnapshot(BoardGrid grid, TurnManager manager) {
        // Only one step back is possible. The snapshot is cleared after use, so a second call does
        // nothing.
        if (snapshotPending) {
            manager.restoreState();
            grid.restoreCells(manager);
            atomCount = savedAtomCount;
            for (int a=0;a<manager.getPlayerCount();a++) {
                playerAtomCount[a] = savedPlayerAtoms[a];
            }
            snapshotPending = false;
        }
    }

    /* Queues an atom for the current player if the cell is empty or already theirs */
    boolean placeAtom(BoardGrid grid, GridCell pos, TurnManager manager) {
        boolean success = false;
        int player = manager.getCurrentPlayer();
        // Owner 0 means empty, so a player may only add to empty cells or cells they already own.
        if (grid.getCellOwner(pos)==player || grid.getCellOwner(pos)==0) {
            // The snapshot is taken before any count changes, so restoreSnapshot undoes this atom
            // and its whole chain.
            grid.backupCells();
            manager.saveState();
            savedAtomCount = atomCount;
            for (int b = 0; b<manager.getPlayerCount(); b++) {
                savedPlayerAtoms[b] = playerAtomCount[b];
            }
            snapshotPending = true;
            playerAtomCount[player-1]++;
            atomCount++;
            queue.add(pos);
            success = true;
        }
        return success;
    }

    /* Restore grid and turn manager state */
    boolean loadState(Bundle bundle, BoardGrid grid, TurnManager manager) {
        atomCount = bundle.getInt("engine_atom_count");
        // A save with zero atoms is treated as no save at all, so an empty board is never
        // restored.
        if (atomCount==0) {
            // Saved Game does not exist
            return false;
        } else {
            //Saved Game exists
            manager.loadFromBundle(bundle);
            grid.loadState(bundle,manager);
            playerAtomCount = bundle.getIntArray("engine_player_atom_count");
            savedPlayerAtoms = new int[manager.getPlayerCount()];
            return true;
        }
    }

    /* checks queue of cells to see if they have reached maximum atom capacity and must divide */
    boolean propagateChain(BoardGrid grid, TurnManager manager) {
        int player = manager.getCurrentPlayer();
        int owner, mass;
        int count = manager.getPlayerCount();
        GridCell cell;
        boolean add = false;

        while (!queue.isEmpty()) {
            //Group all cells needing to spread in queue and process them as a batch;
            //add cells to nextqueue which will be processed on the next call
            cell = queue.poll();
            owner = grid.getCellOwner(cell);
            // Captured atoms move to the current player's count. The total atom count does not
            // change.
            if (owner != player && owner != 0) {
                mass = grid.getCellMass(cell, 0);
                playerAtomCount[player-1] += mass;
                playerAtomCount[owner-1] -= mass;
            }
            if (grid.getCellType(cell) != 1) {
                grid.setCellType(cell, 1, manager);
            }
            grid.setCellOwner(cell, player, manager);
            grid.incrementMass(cell);
            // add is on the right so every cell in the wave is still spread after one has already
            // spread.
            add = spreadCell(grid, cell, manager) || add;
        }
        // The queues swap so the neighbours found in this wave become the next wave. The emptied
        // queue is reused.
        Queue<GridCell> processed = queue;
        queue = nextQueue;
        nextQueue = processed;
        // Players are only knocked out once there are more atoms than players, so everyone gets a
        // first move before being removed.
        if (atomCount>count) {
            for (int d=0; d<count; d++) {
                if (playerAtomCount[d]==0) {
                    manager.setActive(d + 1, false);
                }
            }
        }

        return playerAtomCount[player-1]!=atomCount && add;
    }

    /* Sets amount of atoms that can be held in a cell based on cell's position on the board */
    void resetCapacities(BoardGrid grid, TurnManager manager) {
        int playerCount = manager.getPlayerCount();
        playerAtomCount = new int[playerCount];
        savedPlayerAtoms = new int[playerCount];
        queue.clear();
        nextQueue.clear();
        for (int p=0;p<playerCount;p++) {
            playerAtomCount[p] = 0;
        }
        atomCount = 0;
        GridCell dims = grid.getDimensions();
        GridCell pos = new GridCell();
        for (pos.x=0;pos.x<dims.x;pos.x++) {
            for (pos.y=0;pos.y<dims.y;pos.y++) {
                for (pos.z=0;pos.z<dims.z;pos.z++) {
                    int max = 0;
                    // Capacity equals the number of neighbours. For example, an interior cell of a
                    // 3D board has 6, a corner has 3, and a 2D corner has 2.
                    if (pos.x>0 && pos.x<dims.x-1) {max+=2;} else {max++;}
                    if (pos.y>0 && pos.y<dims.y-1) {max+=2;} else {max++;}
                    if (pos.z>0 && pos.z<dims.z-1) {max+=2;} else {max++;}
                    // On a flat axis the two faces are the same cell and give one slot, so that
                    // one is taken off again.
                    if (dims.x==1) {max--;}
                    if (dims.y==1) {max--;}
                    if (dims.z==1) {max--;}
                    grid.setCellMass(pos, 1, max);
                }
            }
        }
    }
}
