/*
 * Finds the launcher activity from the package manager's launch intent, builds it through setup,
 * and prints the content view's first child, the player count and player to move, the board size
 * and the frame ChainRenderer draws, as RecordingGL records it.
 */
package com.velderix.chainreaction;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Not a test: starts the launcher activity under Robolectric, the app's host here, and prints what
// the game screen holds. Run with: mvn -B -q test -Dtest=StartApp
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, so this starts whatever
        // activity the app declares there.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher is not a ChainActivity, before any
        // activity is built.
        ChainActivity activity = (ChainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(ChainActivity.class), launch)
                .setup().get();
        GridCell dims = activity.shared.board.getDimensions();
        System.out.println("Started " + launch.getComponent().getClassName() + ", content view: "
                + activity.findViewById(android.R.id.content).getClass().getSimpleName() + " > "
                + ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getClass().getSimpleName());
        System.out.println("Players: " + activity.shared.game.getPlayerCount()
                + ", to move: player " + activity.shared.game.getCurrentPlayer());
        System.out.println("Board: " + dims.x + "x" + dims.y + "x" + dims.z);
        // Each entry is mode, vertex count and colour, as RecordingGL writes it.
        System.out.println("Sprites in the scene (primitive, vertices, colour): " + RecordingGL.drawFrame());
    }
}
