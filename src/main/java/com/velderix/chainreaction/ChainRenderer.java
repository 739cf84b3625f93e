/*
 * Draws the shared scene through the GLSurfaceView.Renderer callbacks. onSurfaceCreated sets fixed
 * GL state and one light, and onSurfaceChanged rebuilds the projection for the new size.
 * onDrawFrame clears the buffers and has the static sprite list update and draw using the previous
 * frame's duration.
 */
package com.velderix.chainreaction;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class ChainRenderer implements GLSurfaceView.Renderer {

    public static SpriteList SceneRegistry = new SpriteList();
    public static Camera camera = new Camera();
    /**
     * Time in milliseconds at the end of the previous frame; 0 means no frame has been drawn yet.
     */
    long lastTime = 0;
    /**
     * Milliseconds between the previous two frames, handed to drawAll on the next frame; it is 0
     * for the first two frames.
     */
    int frameTime = 0;

    private void setPerspective(GL10 gl, float cameraAngle, float aspect,float near,float far)
    {
        // tan of half the field of view: angle*PI/360 is half the angle in radians, so 45 gives
        // tan(22.5°) ≈ 0.414.
        float halfWidth = (float)Math.tan(cameraAngle * Math.PI / 360.0);
        // Scaled to the near plane and narrowed by 0.6: 0.414 * 0.1 * 0.6 ≈ 0.0249.
        halfWidth = halfWidth * near * 0.6f;
        gl.glFrustumf(-halfWidth, halfWidth, -halfWidth/aspect, halfWidth/aspect, near, far);
    }

    public void onDrawFrame(GL10 gl) {
        // clear screen
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        SceneRegistry.drawAll(gl,camera,frameTime);
        gl.glFlush();
        long currentTime = System.currentTimeMillis();
        // On the first frame there is no earlier time, so the delta comes out 0 instead of the
        // whole clock value.
        if (lastTime==0) {
            lastTime = currentTime;
        }
        frameTime = (int) (currentTime-lastTime);
        lastTime = currentTime;
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0,0,width,height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        setPerspective(gl,45.0f,(float)width/(float)height,0.1f,100.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // specifically-defined background color.
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
        // enable smooth shading
        gl.glShadeModel(GL10.GL_SMOOTH);
        // depth buffer clear value
        gl.glClearDepthf(1.0f);
        // setup depth test
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        // use nicer interpolation
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glFrontFace(GL10.GL_CCW);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_BACK);
        // setup lights
        float ambient[] = { 0.1f, 0.1f, 0.1f, 1.0f };
        float diffuse[] = { 0.8f, 0.8f, 0.8f, 1.0f };
        float position[] = { 0.0f, 0.0f, 1.0f, 1.0f };
        gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_AMBIENT, ambient, 0);
        gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_DIFFUSE, diffuse, 0);
        gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_POSITION, position, 0);
        gl.glEnable(GL10.GL_COLOR_MATERIAL);
        gl.glEnable(GL10.GL_LIGHT1);
        gl.glEnable(GL10.GL_LIGHTING);
    }
}
