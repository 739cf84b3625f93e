/*
 * Tracks whose turn it is among players numbered 1 to playerCount, which players are still active,
 * and each player's colour, sound and vibrate setting. saveState and restoreState keep a
 * single-step snapshot of the turn counter, current player and active flags. saveToBundle and
 * loadFromBundle persist the full state under fixed keys. setPlayerCount or loadFromBundle must
 * run first, since they allocate the per-player arrays.
 */
package com.velderix.chainreaction;

import android.os.Bundle;

class TurnManager {

    /**
     * Round counter; advanceTurn raises it each time play wraps past the last player.
     */
    private int turn;
    private Vec3[] colours = null;
    private int playerCount = 0;
    private int currentPlayer = 1;
    private boolean[] playerActive = null;

    private int savedTurn;
    private int savedPlayer = 1;
    private boolean[] savedActive = null;

    private String[] sounds = null;
    private boolean[] vibrate = null;

    /**
     * Only one snapshot is kept, so a second call overwrites the first; savedActive must already
     * be sized by setPlayerCount or loadFromBundle.
     */
    public void saveState() {
        savedTurn = turn;
        savedPlayer = currentPlayer;
        for (int a=0;a<playerCount;a++) {
            savedActive[a] = playerActive[a];
        }
    }

    /**
     * Reallocates every per-player array, so colours, sounds and vibrate flags must be set again
     * after this; all players start active and player 1 moves first.
     */
    public void setPlayerCount(int count) {
        playerCount = count;

        sounds = new String[playerCount];
        vibrate = new boolean[playerCount];

        colours = new Vec3[playerCount];
        playerActive = new boolean[playerCount];
        savedActive = new boolean[playerCount];
        for (int p=0;p<count;p++) {
            playerActive[p] = true;
        }
        currentPlayer = 1;
    }

    public void setColour(int player, Vec3 colour) {
        // player is 1-based, so player 1 uses index 0.
        colours[player-1] = colour;
    }

    public void setSound(int player, String sound) {
        sounds[player-1] = sound;
    }

    public void setVibrate(int player, boolean vib) {
        vibrate[player-1] = vib;
    }

    public void saveToBundle(Bundle bundle) {
        bundle.putInt("Player_Turn", turn);
        bundle.putInt("Player_currentPlayer",currentPlayer);
        bundle.putBooleanArray("Player_playerActive",playerActive);
        bundle.putInt("Player_count", playerCount);
        for (int c = 0; c<playerCount; c++) {
            // Keys use the 0-based index, so player 1's red is stored under Player_colour_0_r.
            String ind = Integer.toString(c);
            bundle.putFloat("Player_colour_" + ind + "_r", colours[c].x);
            bundle.putFloat("Player_colour_" + ind + "_g", colours[c].y);
            bundle.putFloat("Player_colour_" + ind + "_b", colours[c].z);
            bundle.putString("Player_sound_" + ind, sounds[c]);
            bundle.putBoolean("Player_vibrate_" + ind, vibrate[c]);
        }
    }

    public Vec3 getColour(int player) {
        Vec3 output = new Vec3();
        // Player numbers outside 1..colours.length, such as 0, get white (1,1,1). The result is a
        // new Vec3 built here, so callers changing it leave the stored colour alone.
        if (player - 1 >= 0 && player - 1 < colours.length) {
            output.x = colours[player - 1].x;
            output.y = colours[player - 1].y;
            output.z = colours[player - 1].z;
        } else {
            output.x = 1.0f;
            output.y = 1.0f;
            output.z = 1.0f;
        }
        return output;
    }

    /**
     * Values come from the last saveState call.
     */
    public void restoreState() {
        turn = savedTurn;
        currentPlayer = savedPlayer;
        for (int a=0;a<playerCount;a++) {
            playerActive[a] = savedActive[a];
        }
    }

    public void setActive(int player, boolean active) {
        playerActive[player-1] = active;
    }

    public void loadFromBundle(Bundle bundle) {
        turn = bundle.getInt("Player_Turn");
        currentPlayer = bundle.getInt("Player_currentPlayer");
        playerActive = bundle.getBooleanArray("Player_playerActive");
        playerCount = bundle.getInt("Player_count");

        colours = new Vec3[playerCount];
        sounds = new String[playerCount];
        vibrate = new boolean[playerCount];

        for (int c = 0; c<playerCount; c++) {
            String ind = Integer.toString(c);
            colours[c] = new Vec3(bundle.getFloat("Player_colour_" + ind + "_r"),bundle.getFloat("Player_colour_" + ind + "_g"),bundle.getFloat("Player_colour_" + ind + "_b"));
            sounds[c] = bundle.getString("Player_sound_" + ind);
            vibrate[c] = bundle.getBoolean("Player_vibrate_" + ind);
        }
        // The snapshot flags start all false, so saveState must run before restoreState gives
        // meaningful active flags.
        savedActive = new boolean[playerCount];
    }

    public boolean isCurrentVibrate() {
        return vibrate[currentPlayer-1];
    }

    public String getCurrentSound() {
        return sounds[currentPlayer-1];
    }

    public int countActive() {
        int count = 0;
        for (int a=0; a<playerCount; a++) {
            if (playerActive[a]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Steps to the next player, wrapping to 1 and counting a new turn, then skips inactive
     * players. With 3 players where player 2 is out, it goes from 1 to 3, and from 3 it wraps to 1
     * with turn raised. The skip loop needs at least one active player to end.
     */
    public boolean advanceTurn() {
        boolean gameOver = false;
        int lastPlayer = currentPlayer;
        currentPlayer++;
        if (currentPlayer>playerCount) {
            currentPlayer = 1;
            turn++;
        }
        while (!playerActive[currentPlayer-1]) {
            currentPlayer++;
            if (currentPlayer>playerCount) {
                currentPlayer = 1;
                turn++;
            }
        }
        // Play is over when, after the first round, the search lands back on the player who just
        // moved, meaning no other player is active; the method returns true while play continues.
        gameOver = (turn>1 && lastPlayer==currentPlayer);
        return !gameOver;
    }

    public int getCurrentPlayer() {
        return currentPlayer;
    }

    public int getPlayerCount() {
        return playerCount;
    }
}
