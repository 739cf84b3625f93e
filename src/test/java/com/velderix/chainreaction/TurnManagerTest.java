/*
 * Checks that TurnManager skips inactive players as the turn advances, and that advanceTurn
 * returns false and keeps the turn once only one active player is left.
 */
package com.velderix.chainreaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TurnManagerTest {

    @Test
    public void turnsSkipPlayersWhoDroppedOutUntilOneIsLeft() {
        TurnManager turns = new TurnManager();
        turns.setPlayerCount(3);
        // From player 1, three advances go round 2, 3 and back to 1.
        for (int move = 0; move < 3; move++) {
            assertTrue(turns.advanceTurn());
        }
        turns.setActive(2, false);
        // From 1, inactive player 2 is skipped, so player 3 moves.
        assertTrue(turns.advanceTurn());
        assertEquals(3, turns.getCurrentPlayer());
        turns.setActive(1, false);
        assertFalse(turns.advanceTurn());
        assertEquals(3, turns.getCurrentPlayer());
    }
}
