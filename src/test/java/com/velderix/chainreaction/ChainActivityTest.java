package com.velderix.chainreaction;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class ChainActivityTest {

    // Every cell's capacity is the number of its neighbours on the board.
    static void assertCapacities(BoardGrid board, int x, int y, int z) {
        GridCell dims = board.getDimensions();
        assertEquals(x + "x" + y + "x" + z, dims.x + "x" + dims.y + "x" + dims.z);
        GridCell c = new GridCell();
        for (c.x = 0; c.x < x; c.x++) for (c.y = 0; c.y < y; c.y++) for (c.z = 0; c.z < z; c.z++) {
            int neighbours = (c.x > 0 ? 1 : 0) + (c.x < x - 1 ? 1 : 0) + (c.y > 0 ? 1 : 0)
                    + (c.y < y - 1 ? 1 : 0) + (c.z > 0 ? 1 : 0) + (c.z < z - 1 ? 1 : 0);
            assertEquals(neighbours, board.getCellMass(c, 1));
        }
    }

    @Test
    public void startLaysOutANewGameFromTheDefaults() {
        ChainActivity activity = Robolectric.setupActivity(ChainActivity.class);
        assertEquals(2, activity.shared.game.getPlayerCount());
        assertCapacities(activity.shared.board, 3, 3, 3);
        assertEquals(3, activity.shared.board.getCellMass(new GridCell(0, 0, 0), 1));
        assertEquals(6, activity.shared.board.getCellMass(new GridCell(1, 1, 1), 1));
        // The wireframe alone, tinted half player 1's red.
        assertEquals(Arrays.asList(GL10.GL_LINES + " 96 0.5,0.0,0.0"), RecordingGL.drawFrame());
    }

    @Test
    public void settingsGiveTheGame() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("players", "3").putString("size_x", "4").putString("size_y", "2")
                .putString("size_z", "1").commit();
        ChainActivity activity = Robolectric.setupActivity(ChainActivity.class);
        assertEquals(3, activity.shared.game.getPlayerCount());
        assertCapacities(activity.shared.board, 4, 2, 1);
    }
}
