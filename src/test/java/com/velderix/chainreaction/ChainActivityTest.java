/*
 * Drives ChainActivity under Robolectric through real touch events and menu clicks, then checks
 * the board, the turn and what ChainRenderer would draw. Helpers turn a cell into the screen point
 * that pick maps back to it, send down and up events to the GLSurfaceView, and advance the main
 * looper's clock so the chain's delayed waves run. The assertions read the activity's shared
 * fields and ChainRenderer's static scene and camera, so a new renderer drawn with RecordingGL
 * shows the activity's scene. Preferences written by setPrefs are read when a game starts.
 */
package com.velderix.chainreaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class ChainActivityTest {

    /**
     * Takes key, value pairs; keys beginning with vibrate are stored as booleans because newGame
     * reads them with getBoolean, and all others as strings, which newGame parses as numbers or
     * colours.
     */
    static void setPrefs(String... keysAndValues) {
        android.content.SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i].startsWith("vibrate")) {
                editor.putBoolean(keysAndValues[i], Boolean.parseBoolean(keysAndValues[i + 1]));
            } else {
                editor.putString(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        // commit writes at once, so an activity set up or a menu click right after sees the new
        // values.
        editor.commit();
    }

    static View glView(ChainActivity activity) {
        // The GLSurfaceView that setContentView put under the content frame; it is the view that
        // receives the touches.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    // Where the centre of cell (x, y, z) shows on screen, through ChainRenderer's perspective.
    static float[] screenPoint(ChainActivity activity, int x, int y, int z) {
        // Inverse of pick with the same slope as VIEW_SLOPE: a point at rel from the eye maps to
        // sx = (rel.x / -rel.z / slope + 1) * w / 2, and the y formula undoes the slope times
        // height over width used for the vertical; cell centres sit at twice the cell's indices,
        // as pick assumes.
        float slope = (float) Math.tan(Math.PI / 8) * 0.6f;
        float w = glView(activity).getWidth(), h = glView(activity).getHeight();
        Vec3 rel = new Vec3(2 * x, 2 * y, 2 * z).subtract(ChainRenderer.camera.getEye());
        return new float[] {(rel.x / -rel.z / slope + 1) * w / 2, (1 - rel.y / -rel.z / (slope * h / w)) * h / 2};
    }

    static void touch(ChainActivity activity, int action, float[] point) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, with metaState 0; the activity's
        // OnTouchListener hands the event to its GestureDetector.
        glView(activity).dispatchTouchEvent(MotionEvent.obtain(now, now, action, point[0], point[1], 0));
    }

    // Taps the cell's centre; the first wave runs at once, the others 250 ms apart.
    static void tap(ChainActivity activity, int x, int y, int z) {
        float[] point = screenPoint(activity, x, y, z);
        touch(activity, MotionEvent.ACTION_DOWN, point);
        touch(activity, MotionEvent.ACTION_UP, point);
    }

    static void runWaves() {
        // Advancing the clock by 5 seconds runs the waves posted 250 ms apart, enough for up to 20
        // of them, so the chain is finished afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    // Every cell's owner and mass, and the player to move
    static String describe(ChainActivity activity) {
        // Reads owners and masses in x, then y, then z order, so two descriptions are equal only
        // when every cell and the player to move match.
        StringBuilder out = new StringBuilder("player " + activity.shared.game.getCurrentPlayer());
        // One GridCell is reused as the loop counter, its fields stepped in place.
        GridCell dims = activity.shared.board.getDimensions(), c = new GridCell();
        for (c.x = 0; c.x < dims.x; c.x++) for (c.y = 0; c.y < dims.y; c.y++) for (c.z = 0; c.z < dims.z; c.z++) {
            out.append(' ').append(activity.shared.board.getCellOwner(c)).append('/').append(activity.shared.board.getCellMass(c, 0));
        }
        return out.toString();
    }

    static void assertCell(ChainActivity activity, int x, int y, int z, int owner, int mass) {
        GridCell cell = new GridCell(x, y, z);
        assertEquals("owner", owner, activity.shared.board.getCellOwner(cell));
        assertEquals("mass", mass, activity.shared.board.getCellMass(cell, 0));
    }

    // Every cell's capacity is the number of its neighbours on the board.
    static void assertCapacities(BoardGrid board, int x, int y, int z) {
        GridCell dims = board.getDimensions();
        // Compares the sizes as one string so a mismatch shows both in the failure message.
        assertEquals(x + "x" + y + "x" + z, dims.x + "x" + dims.y + "x" + dims.z);
        GridCell c = new GridCell();
        for (c.x = 0; c.x < x; c.x++) for (c.y = 0; c.y < y; c.y++) for (c.z = 0; c.z < z; c.z++) {
            // Counts the neighbours along each axis that stay inside the board: on a 3x3x3 board a
            // corner has 3, an edge cell 4, a face centre 5 and the middle cell 6.
            int neighbours = (c.x > 0 ? 1 : 0) + (c.x < x - 1 ? 1 : 0) + (c.y > 0 ? 1 : 0)
                    + (c.y < y - 1 ? 1 : 0) + (c.z > 0 ? 1 : 0) + (c.z < z - 1 ? 1 : 0);
            assertEquals(neighbours, board.getCellMass(c, 1));
        }
    }

    @Test
    public void startLaysOutANewGameFromTheDefaults() {
        ChainActivity activity = Robolectric.setupActivity(ChainActivity.class);
        // The defaults that onCreate loads with setDefaultValues give 2 players on a 3x3x3 board.
        assertEquals(2, activity.shared.game.getPlayerCount());
        assertCapacities(activity.shared.board, 3, 3, 3);
        // The wireframe alone, tinted half player 1's red.
        assertEquals(Arrays.asList(GL10.GL_LINES + " 96 0.5,0.0,0.0"), RecordingGL.drawFrame());
    }

    @Test
    public void menuStartsSettingsAndANewGameFromThem() {
        ChainActivity activity = Robolectric.setupActivity(ChainActivity.class);
        // Settings starts PrefFrags through an Intent, which Robolectric records rather than
        // running.
        shadowOf(activity).clickMenuItem(ChainActivity.SETTINGS);
        assertEquals(PrefFrags.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // This tap leaves an atom that the new game must clear; a single corner atom sets off no
        // chain, so New game is not held back.
        tap(activity, 0, 0, 0);
        setPrefs("players", "3", "size_x", "4", "size_y", "2", "size_z", "1");
        // New game reads the settings again: 3 players, a 4x2x1 board whose corners have 2
        // neighbours and middle cells 3, and player 1 to move on an empty cell.
        shadowOf(activity).clickMenuItem(ChainActivity.NEW_GAME);
        assertEquals(3, activity.shared.game.getPlayerCount());
        assertEquals(1, activity.shared.game.getCurrentPlayer());
        assertCapacities(activity.shared.board, 4, 2, 1);
        assertCell(activity, 0, 0, 0, 0, 0);
    }

    @Test
    public void tapPlacesOnlyOnAFreeOrOwnCell() {
        ChainActivity activity = Robolectric.setupActivity(ChainActivity.class);
        // The middle column lies on one line of sight: the cell nearest the eye is taken.
        tap(activity, 1, 1, 2);
        // All three cells of the middle column are at distance 0 from the line; pick keeps the
        // smallest depth, so (1,1,2) gets player 1's atom and (1,1,1) stays empty.
        assertCell(activity, 1, 1, 2, 1, 1);
        assertCell(activity, 1, 1, 1, 0, 0);
        // Placing passes the turn, and tint gives the wireframe half of player 2's green.
        assertEquals(2, activity.shared.game.getCurrentPlayer());
        assertTrue(RecordingGL.drawFrame().contains(GL10.GL_LINES + " 96 0.0,0.5,0.0"));

        // A quick tap close by is a tap of its own, not the second of a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Sent 100 ms after the last tap, inside the double-tap timeout, yet player 2 still claims
        // (2,1,2).
        tap(activity, 2, 1, 2);
        assertCell(activity, 2, 1, 2, 2, 1);
        // Player 1 tapping player 2's cell is refused.
        tap(activity, 2, 1, 2);
        // A tap at the screen's corner is more than half a cell from every centre, so pick finds
        // no cell.
        touch(activity, MotionEvent.ACTION_DOWN, new float[] {1, 1});
        touch(activity, MotionEvent.ACTION_UP, new float[] {1, 1});
        assertCell(activity, 2, 1, 2, 2, 1);
        // Neither refused tap passed the turn, so player 1 is still to move.
        assertEquals(1, activity.shared.game.getCurrentPlayer());
    }

    @Test
    public void cornerAtCapacityExplodesWaveByWave() {
        ChainActivity activity = Robolectric.setupActivity(ChainActivity.class);
        // Player 1 builds the corner (0,0,2) up to 3 atoms, its capacity, while player 2 plays
        // (2,2,0) and (1,0,2), a neighbour of that corner.
        int[][] moves = {{0, 0, 2}, {2, 2, 0}, {0, 0, 2}, {1, 0, 2}, {0, 0, 2}};
        for (int[] move : moves) {
            tap(activity, move[0], move[1], move[2]);
            // The last move's first wave runs inside tap; the looper is not advanced after it, so
            // the chain stays paused between waves.
            if (move != moves[moves.length - 1]) {
                runWaves();
            }
        }
        // The first wave empties the corner; its neighbours wait for the next, and so do taps.
        assertCell(activity, 0, 0, 2, 0, 0);
        assertCell(activity, 1, 0, 2, 2, 1);
        // A tap while the chain runs is refused, so (2,2,2) stays empty.
        tap(activity, 2, 2, 2);
        runWaves();
        // The next wave lands the three blasts: (1,0,2) becomes player 1's with 1 + 1 = 2 atoms,
        // and (0,1,2) and (0,0,1) get one each.
        assertCell(activity, 2, 2, 2, 0, 0);
        assertCell(activity, 1, 0, 2, 1, 2);
        assertCell(activity, 0, 1, 2, 1, 1);
        assertCell(activity, 0, 0, 1, 1, 1);
        // Player 2's far corner is untouched, so player 2 is still in and moves next.
        assertCell(activity, 2, 2, 0, 2, 1);
        assertEquals(2, activity.shared.game.getCurrentPlayer());
        // Player 2's one atom left is the only green sphere.
        int green = 0;
        for (String draw : RecordingGL.drawFrame()) {
            // Only full green counts: the wireframe is tinted half green, 0.0,0.5,0.0, so it does
            // not match.
            green += draw.endsWith(" 0.0,1.0,0.0") ? 1 : 0;
        }
        assertEquals(1, green);
    }

    @Test
    public void undoTakesBackAMoveAndItsChainOnce() {
        ChainActivity activity = Robolectric.setupActivity(ChainActivity.class);
        // The same opening as the corner test, each chain run to its end, leaves player 1 to move
        // with 2 atoms in the corner.
        int[][] moves = {{0, 0, 2}, {2, 2, 0}, {0, 0, 2}, {1, 0, 2}};
        for (int[] move : moves) {
            tap(activity, move[0], move[1], move[2]);
            runWaves();
        }
        String before = describe(activity);
        // The third corner atom sets the chain off; its first wave runs inside tap.
        tap(activity, 0, 0, 2);
        // Undo waits while the chain runs.
        shadowOf(activity).clickMenuItem(ChainActivity.UNDO);
        runWaves();
        // The Undo clicked mid-chain was ignored: the chain ran on and captured (1,0,2).
        assertCell(activity, 1, 0, 2, 1, 2);

        shadowOf(activity).clickMenuItem(ChainActivity.UNDO);
        // One Undo brings back the board and turn from before the exploding move, and tint shows
        // player 1's half red again.
        assertEquals(before, describe(activity));
        assertTrue(RecordingGL.drawFrame().contains(GL10.GL_LINES + " 96 0.5,0.0,0.0"));
        shadowOf(activity).clickMenuItem(ChainActivity.UNDO);
        // A second Undo leaves that state as the first left it.
        assertEquals(before, describe(activity));
    }

    @Test
    public void framesMoveBlastsByTheFrameTimeAndDropThemWhenTheirTimeIsUp() {
        ChainActivity activity = Robolectric.setupActivity(ChainActivity.class);
        for (int move = 0; move < 5; move++) {
            // Player 1 taps (0,0,0) on moves 0, 2 and 4 and player 2 taps (2,2,2) between, so the
            // fifth tap brings the corner to its capacity of 3 and the first wave runs with no
            // looper time after it.
            tap(activity, 2 * (move % 2), 2 * (move % 2), 2 * (move % 2));
        }
        // The corner's atom is gone; its three blasts fly toward its neighbours, 8 units a second.
        RecordingGL recorder = new RecordingGL();
        // A fresh renderer draws the same static scene and camera the activity filled.
        ChainRenderer renderer = new ChainRenderer();
        // At 8 units a second, a 100 ms frame moves each blast 8 * 0.1 = 0.8 units along one axis.
        renderer.frameTime = 100;
        renderer.onDrawFrame(recorder.gl);
        assertEquals(5, recorder.draws.size());
        assertTrue(recorder.moves.containsAll(Arrays.asList("0.8,0.0,0.0", "0.0,0.8,0.0", "0.0,0.0,0.8")));
        // After 100 + 150 = 250 ms, the delay between waves, the blasts are dropped and 2 draws
        // remain.
        renderer.frameTime = 150;
        recorder.draws.clear();
        renderer.onDrawFrame(recorder.gl);
        assertEquals(2, recorder.draws.size());
    }

    @Test
    public void recreatedActivityKeepsTheGame() {
        // setup runs create, start and resume, so a game from the defaults is already laid out.
        ActivityController<ChainActivity> controller = Robolectric.buildActivity(ChainActivity.class).setup();
        // With no atom yet, a new game from the settings.
        setPrefs("size_x", "2");
        // recreate saves and restores the instance; with no atom placed, restoreGame returns false
        // and newGame reads the new width.
        controller.recreate();
        // Width 2 from the new setting, 3 and 3 from the defaults.
        assertCapacities(controller.get().shared.board, 2, 3, 3);
        tap(controller.get(), 0, 0, 0);
        tap(controller.get(), 1, 2, 2);
        // Player 1 now has 2 atoms at (0,0,0), whose capacity on a 2x3x3 board is 3, and player 2
        // is to move.
        tap(controller.get(), 0, 0, 0);
        String before = describe(controller.get());
        // The saved game keeps its board size and colours whatever the settings say.
        setPrefs("size_x", "3", "colour_1", "#FFFF00");
        // This time the Bundle holds atoms, so the board size comes from board_size and the rest
        // through loadState.
        ChainActivity activity = controller.recreate().get();
        assertEquals(before, describe(activity));
        RecordingGL recorder = new RecordingGL();
        new ChainRenderer().onDrawFrame(recorder.gl);
        assertEquals(3, recorder.draws.size());
        // Player 1 is still drawn in red, not the new yellow.
        assertTrue(recorder.draws.toString().contains(" 1.0,0.0,0.0"));
        // One short of critical, player 1's atom shakes: a second move of its own.
        assertEquals(4, recorder.moves.size());
        // Player 2, to move before the save, is still to move after it: its second atom goes on
        // (1,2,2) and the turn passes back to 1.
        tap(activity, 1, 2, 2);
        assertCell(activity, 1, 2, 2, 2, 2);
        assertEquals(1, activity.shared.game.getCurrentPlayer());
    }

    @Test
    public void passingTheTurnVibratesForThatPlayer() {
        // Only player 2 vibrates; player 1 keeps the default false.
        setPrefs("vibrate_2", "true");
        ChainActivity activity = Robolectric.setupActivity(ChainActivity.class);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
        // Player 1's move passes the turn to player 2, and the wave run inside tap vibrates for
        // 100 ms.
        tap(activity, 0, 0, 0);
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void lastPlayerLeftWinsAndLaterTapsPlaceNothing() {
        // On a 2x2x1 board each cell has 2 neighbours, so two atoms make a cell explode.
        setPrefs("size_x", "2", "size_y", "2", "size_z", "1");
        ChainActivity activity = Robolectric.setupActivity(ChainActivity.class);
        for (int move = 0; move < 4; move++) {
            // Moves alternate between (0,0,0) for player 1 and (1,1,0) for player 2, until player
            // 2's second atom sets off a chain that leaves player 1 out.
            tap(activity, move % 2, move % 2, 0);
            runWaves();
        }
        // advanceTurn returned false, so the toast names the current player and the turn does not
        // pass.
        assertEquals("Player 2 wins", ShadowToast.getTextOfLatestToast());
        // With fewer than two active players, tap returns before picking, so nothing is placed.
        tap(activity, 0, 0, 0);
        runWaves();
        assertCell(activity, 0, 0, 0, 0, 0);
    }

    @Test
    public void dragPansTheViewAndPlacesNothing() {
        ChainActivity activity = Robolectric.setupActivity(ChainActivity.class);
        // The screen point of the middle column before any pan.
        float[] middle = screenPoint(activity, 1, 1, 2);
        touch(activity, MotionEvent.ACTION_DOWN, middle);
        // A move of about one cell to the right is a scroll, so onScroll pans the camera and the
        // up that follows reports no tap.
        touch(activity, MotionEvent.ACTION_MOVE, screenPoint(activity, 2, 1, 2));
        touch(activity, MotionEvent.ACTION_UP, screenPoint(activity, 2, 1, 2));
        // Nothing was placed, so the turn is still player 1's.
        assertEquals(1, activity.shared.game.getCurrentPlayer());
        touch(activity, MotionEvent.ACTION_DOWN, middle);
        // The same screen point now lies over (0,1,2), because the board moved right with the
        // finger; that cell takes the atom and the middle stays empty.
        touch(activity, MotionEvent.ACTION_UP, middle);
        runWaves();
        assertCell(activity, 1, 1, 2, 0, 0);
        assertCell(activity, 0, 1, 2, 1, 1);
    }
}
