package com.velderix.chainreaction;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

// Stand-in for the OpenGL ES driver: a GL10 that notes each glDrawArrays with the colour set
// before it, and each glTranslatef.
class RecordingGL implements InvocationHandler {

    /**
     * Every GL10 call lands in invoke, which returns null. A proxied method with a primitive
     * return type turns null into a NullPointerException, so only void calls fit.
     */
    final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
    // "mode count r,g,b" for each mesh drawn
    final List<String> draws = new ArrayList<String>();
    // "x,y,z" of each glTranslatef
    final List<String> moves = new ArrayList<String>();
    /**
     * Stays empty until the first glColor4f.
     */
    private String colour = "";

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getName().equals("glColor4f")) {
            colour = args[0] + "," + args[1] + "," + args[2];
        } else if (method.getName().equals("glDrawArrays")) {
            // glDrawArrays(mode, first, count): the mode and the count.
            draws.add(args[0] + " " + args[2] + " " + colour);
        } else if (method.getName().equals("glTranslatef")) {
            moves.add(args[0] + "," + args[1] + "," + args[2]);
        }
        return null;
    }

    /**
     * Draws one frame of whatever the static scene holds now.
     */
    static List<String> drawFrame() {
        RecordingGL recorder = new RecordingGL();
        new ChainRenderer().onDrawFrame(recorder.gl);
        return recorder.draws;
    }
}
