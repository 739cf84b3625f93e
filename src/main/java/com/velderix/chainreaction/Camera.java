/*
 * Holds a viewpoint of an eye position, a forward direction and an up vector, and applies it to
 * the GL10 modelview through gluLookAt. Its public methods synchronize on the camera, so a move
 * made on one thread does not interleave with a draw on another.
 */
package com.velderix.chainreaction;

import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;

// Class to set view
class Camera {
    private final float pi = 3.14159265359f;
    private final float degToRad = pi / 180.0f;
    private Vec3 eye;
    private Vec3 side;
    private float yaw;
    private float pitch;
    private float roll;
    private Vec3 up;
    private Vec3 forward;

    public Camera() {
        eye = new Vec3();
        side = new Vec3();
        yaw = 0.0f;
        pitch = 0.0f;
        roll = 0.0f;
        up = new Vec3();
        forward = new Vec3();
        eye.set(0.0f,0.0f,0.0f);
        forward.set(0.0f,0.0f,-1.0f);
        up.set(0.0f,1.0f,0.0f);
        side.set(1.0f,0.0f,0.0f);
        yaw = 0.0f;
        pitch = 0.0f;
        roll = 0.0f;
    }

    /**
     * Returns to the constructor's values: eye at the origin, looking down -z with +y up.
     */
    public synchronized void reset() {
        eye.set(0.0f,0.0f,0.0f);
        forward.set(0.0f,0.0f,-1.0f);
        up.set(0.0f,1.0f,0.0f);
        side.set(1.0f,0.0f,0.0f);
        yaw = 0.0f;
        pitch = 0.0f;
        roll = 0.0f;
    }

    public synchronized void translate(Vec3 v) {
        eye = eye.add(v);
    }

    public synchronized Vec3 getEye() {
        return eye.add(new Vec3());
    }

    public synchronized void applyLookAt(GL10 gl) {
        // The target sits one unit along forward from the eye, so after reset it is (0,0,-1).
        Vec3 target = eye.add(forward);
        GLU.gluLookAt(gl,eye.x,eye.y,eye.z,target.x,target.y,target.z,up.x,up.y,up.z);
    }
}
