package com.velderix.chainreaction;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.preference.PreferenceManager;

// The game screen: starts a game and joins it to the GLSurfaceView that draws it.
public class ChainActivity extends Activity {

    Context2 shared = new Context2();
    private GLSurfaceView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.setDefaultValues(this, R.xml.nonfragprefs, false);
        view = new GLSurfaceView(this);
        view.setRenderer(new ChainRenderer());
        setContentView(view);
        newGame();
    }

    @Override
    protected void onPause() {
        super.onPause();
        view.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        view.onResume();
    }

    /**
     * Starts a fresh game from the settings; the scene list is static and outlives an activity,
     * so it is cleared first.
     */
    void newGame() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ChainRenderer.SceneRegistry.clear();
        shared.camera = ChainRenderer.SceneRegistry;
        shared.game = new TurnManager();
        int players = Integer.parseInt(prefs.getString("players", null));
        shared.game.setPlayerCount(players);
        for (int p=1;p<=players;p++) {
            int colour = Color.parseColor(prefs.getString("colour_" + p, null));
            shared.game.setColour(p, new Vec3(Color.red(colour)/255.0f, Color.green(colour)/255.0f, Color.blue(colour)/255.0f));
            shared.game.setSound(p, prefs.getString("sound_" + p, ""));
            shared.game.setVibrate(p, prefs.getBoolean("vibrate_" + p, false));
        }
        shared.board = new BoardGrid(new GridCell(Integer.parseInt(prefs.getString("size_x", null)),
                Integer.parseInt(prefs.getString("size_y", null)), Integer.parseInt(prefs.getString("size_z", null))));
        shared.board.clearCells();
        shared.renderer = new ChainEngine();
        shared.renderer.resetCapacities(shared.board, shared.game);
        placeCamera();
        shared.board.setViewOffset(shared.game.getColour(1).scale(0.5f));
    }

    /**
     * Looks at the middle of the board from far enough along +z that the whole board shows on a
     * portrait screen: the view's half-width is about a quarter of the distance.
     */
    private void placeCamera() {
        GridCell dims = shared.board.getDimensions();
        ChainRenderer.camera.reset();
        ChainRenderer.camera.translate(new Vec3(dims.x-1, dims.y-1, 2*dims.z-1 + 5*Math.max(dims.x, dims.y)));
    }
}
