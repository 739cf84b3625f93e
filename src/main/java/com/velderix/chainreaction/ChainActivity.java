package com.velderix.chainreaction;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

// The game screen: starts a game and joins it to the GLSurfaceView that draws it.
public class ChainActivity extends Activity {

    // The near plane's half-width over its distance in ChainRenderer's perspective: tan(22.5 deg) * 0.6
    private static final float VIEW_SLOPE = (float)Math.tan(Math.PI/8.0) * 0.6f;
    // Options menu items
    static final int NEW_GAME = 1, UNDO = 2, SETTINGS = 3;

    Context2 shared = new Context2();
    private GLSurfaceView view;
    private Handler handler = new Handler();
    // A chain is running: taps, New game and Undo wait for it.
    private boolean chainRunning = false;

    // One wave of explosions per call, the next after the blast sprites' life; then the turn passes.
    private Runnable wave = new Runnable() {
        public void run() {
            // True while another wave is due; the Runnable reposts itself, which is why onDestroy
            // must remove it.
            if (shared.engine.propagateChain(shared.board, shared.game)) {
                handler.postDelayed(this, 250);
                return;
            }
            // Cleared before the turn passes, even on a win, so New game and Undo work again.
            chainRunning = false;
            // False once one player is left; the current player then stays on that player, who is
            // named as the winner.
            if (!shared.game.advanceTurn()) {
                Toast.makeText(ChainActivity.this, "Player " + shared.game.getCurrentPlayer() + " wins", Toast.LENGTH_LONG).show();
                return;
            }
            tint();
            String sound = shared.game.getCurrentSound();
            // An empty sound setting plays nothing.
            if (sound != null && sound.length()>0) {
                Ringtone ringtone = RingtoneManager.getRingtone(ChainActivity.this, Uri.parse(sound));
                // getRingtone gives null for a URI it cannot play.
                if (ringtone != null) {
                    ringtone.play();
                }
            }
            if (shared.game.isCurrentVibrate()) {
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before newGame. With false, it writes only the defaults not yet set. newGame
        // reads with getString(key, null) and parses at once, so a missing key would throw.
        PreferenceManager.setDefaultValues(this, R.xml.nonfragprefs, false);
        // This is ChainRenderer's static scene list, the one the renderer draws.
        shared.sprites = ChainRenderer.SceneRegistry;
        view = new GLSurfaceView(this);
        view.setRenderer(new ChainRenderer());
        setContentView(view);
        final GestureDetector gestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            // Pans the view so that the middle of the board follows the finger.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // World units per pixel at the board's middle plane, z = dims.z-1. The visible
                // width at distance d is 2 * VIEW_SLOPE * d, about d/2, since VIEW_SLOPE is about
                // 0.25.
                float scale = 2.0f * VIEW_SLOPE * (ChainRenderer.camera.getEye().z - shared.board.getDimensions().z + 1) / view.getWidth();
                // Screen y grows downward while world y grows upward, hence the minus.
                ChainRenderer.camera.translate(new Vec3(distanceX * scale, -distanceY * scale, 0.0f));
                return true;
            }
        });
        // Every tap places an atom, so none is taken as the second of a double tap.
        gestures.setOnDoubleTapListener(null);
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Always true, so the view keeps getting the rest of each gesture after
                // ACTION_DOWN.
                gestures.onTouchEvent(event);
                return true;
            }
        });
        // With no atom yet, restoreGame gives false and the settings start a new game.
        if (savedInstanceState==null || !restoreGame(savedInstanceState)) {
            newGame();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        shared.engine.saveState(outState, shared.board, shared.game);
        GridCell dims = shared.board.getDimensions();
        // restoreGame needs the size to build the board before loadState can fill it.
        outState.putIntArray("board_size", new int[] {dims.x, dims.y, dims.z});
    }

    // A chain left running would go on adding its sprites to the scene of the next activity.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(wave);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // GLSurfaceView's render thread must be paused and resumed with the activity.
        view.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        view.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, NEW_GAME, Menu.NONE, "New game");
        menu.add(Menu.NONE, UNDO, Menu.NONE, "Undo");
        menu.add(Menu.NONE, SETTINGS, Menu.NONE, "Settings");
        return true;
    }

    // New game and Undo wait for a running chain to end.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==SETTINGS) {
            startActivity(new Intent(this, PrefFrags.class));
        } else if (item.getItemId()==NEW_GAME && !chainRunning) {
            newGame();
        } else if (item.getItemId()==UNDO && !chainRunning) {
            // Undo restores the engine's snapshot, so a second Undo with no move between changes
            // nothing.
            shared.engine.restoreSnapshot(shared.board, shared.game);
            // The player to move may have changed.
            tint();
        }
        return true;
    }

    /**
     * Brings back a saved game on a board of its saved size; false when it had no atom yet. A
     * game that was won stays won.
     */
    private boolean restoreGame(Bundle saved) {
        // Written by onSaveInstanceState next to the engine's state.
        int[] size = saved.getIntArray("board_size");
        shared.sprites.clear();
        shared.game = new TurnManager();
        // The board uses the saved size, not the settings.
        shared.board = new BoardGrid(new GridCell(size[0], size[1], size[2]));
        shared.engine = new ChainEngine();
        if (!shared.engine.loadState(saved, shared.board, shared.game)) {
            return false;
        }
        placeCamera();
        return true;
    }

    /**
     * Starts a fresh game from the settings; the scene list is static and outlives an activity,
     * so it is cleared first.
     */
    private void newGame() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        shared.sprites.clear();
        shared.game = new TurnManager();
        // ListPreference values are strings. parseInt and parseColor throw on a missing or bad
        // value.
        int players = Integer.parseInt(prefs.getString("players", null));
        shared.game.setPlayerCount(players);
        for (int p=1;p<=players;p++) {
            int colour = Color.parseColor(prefs.getString("colour_" + p, null));
            // Scales 0-255 channels to 0-1: #FF0000 gives (1, 0, 0).
            shared.game.setColour(p, new Vec3(Color.red(colour)/255.0f, Color.green(colour)/255.0f, Color.blue(colour)/255.0f));
            shared.game.setSound(p, prefs.getString("sound_" + p, ""));
            shared.game.setVibrate(p, prefs.getBoolean("vibrate_" + p, false));
        }
        shared.board = new BoardGrid(new GridCell(Integer.parseInt(prefs.getString("size_x", null)),
                Integer.parseInt(prefs.getString("size_y", null)), Integer.parseInt(prefs.getString("size_z", null))));
        shared.board.clearCells();
        shared.engine = new ChainEngine();
        // Each cell's capacity is its count of neighbours: 3 at a corner of a 3x3x3 board, 6 in
        // its centre.
        shared.engine.resetCapacities(shared.board, shared.game);
        placeCamera();
        tint();
    }

    // The wireframe takes half the current player's colour.
    private void tint() {
        // Red (1, 0, 0) is drawn as (0.5, 0, 0).
        shared.board.setGridColour(shared.game.getColour(shared.game.getCurrentPlayer()).scale(0.5f));
    }

    private void tap(float sx, float sy) {
        // Once one player is left the game is won, and taps wait for a new game.
        if (chainRunning || shared.game.countActive()<2) {
            return;
        }
        GridCell cell = pick(sx, sy);
        // False when the cell cannot take this player's atom; the turn then stays. The first wave
        // runs at once.
        if (cell != null && shared.engine.placeAtom(shared.board, cell, shared.game)) {
            chainRunning = true;
            wave.run();
        }
    }

    /**
     * The cell whose centre lies nearest the line of sight through screen point (sx, sy), the
     * nearer to the eye among equals; null when every centre is more than half a cell from it.
     */
    private GridCell pick(float sx, float sy) {
        float width = view.getWidth();
        float height = view.getHeight();
        // The camera looks along -z with +y up; the near plane's half-height is its half-width over the aspect.
        Vec3 sight = new Vec3((2.0f*sx/width - 1.0f) * VIEW_SLOPE, (1.0f - 2.0f*sy/height) * VIEW_SLOPE * height/width, -1.0f).normalize();
        Vec3 eye = ChainRenderer.camera.getEye();
        GridCell dims = shared.board.getDimensions();
        GridCell picked = null;
        float pickedDistance = 1.0f;
        float pickedDepth = Float.MAX_VALUE;
        for (int x=0;x<dims.x;x++) {
            for (int y=0;y<dims.y;y++) {
                for (int z=0;z<dims.z;z++) {
                    // Cell centres lie 2 units apart, at twice the index: (1, 1, 2) is at (2, 2,
                    // 4).
                    Vec3 toCentre = new Vec3(2*x, 2*y, 2*z).subtract(eye);
                    float depth = toCentre.dot(sight);
                    // Perpendicular distance from the centre to the line of sight.
                    float distance = toCentre.subtract(sight.scale(depth)).length();
                    // depth>0 drops cells behind the eye.
                    if (depth>0 && (distance<pickedDistance || (distance==pickedDistance && depth<pickedDepth))) {
                        picked = new GridCell(x, y, z);
                        pickedDistance = distance;
                        pickedDepth = depth;
                    }
                }
            }
        }
        return picked;
    }

    /**
     * Looks at the middle of the board from far enough along +z that the whole board shows on a
     * portrait screen: the view's half-width is about a quarter of the distance.
     */
    private void placeCamera() {
        GridCell dims = shared.board.getDimensions();
        ChainRenderer.camera.reset();
        // For 3x3x3 the move is (2, 2, 20). That is level with the middle cell and 15 in front of
        // the near face at z=5, where a quarter of 15 is wider than the board's half-width of 3.
        ChainRenderer.camera.translate(new Vec3(dims.x-1, dims.y-1, 2*dims.z-1 + 5*Math.max(dims.x, dims.y)));
    }
}
