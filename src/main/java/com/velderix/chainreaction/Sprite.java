/*
 * Keeps one drawable object's mesh, colour and motion state and renders it with fixed-function
 * GL10 calls. Each updateAndDraw first advances position by velocity and angle by angular speed
 * over the elapsed seconds. It then rebuilds the modelview from the camera, applies translation,
 * optional random shake and rotation, and draws the mesh arrays. A separate countdown lets the
 * owner learn when the sprite's lifetime has run out.
 */
package com.velderix.chainreaction;

import javax.microedition.khronos.opengles.GL10;

// Defines sprite objects (facets plus physics)
class Sprite {

    private Vec3 colour = null;
    private Vec3 position = null;
    private Vec3 velocity = null;
    /**
     * Largest shake offset per axis; setJitter switches shaking on or off from it.
     */
    private Vec3 jitter = null;
    private float angularSpeed = 0.0f;
    private Vec3 axis = null;
    private float angle = 0.0f;
    private Mesh mesh = null;
    private int timer = 0;
    private boolean timing = false;
    private boolean shaking = false;

    public Sprite() {
        position = new Vec3();
        colour = new Vec3();
        velocity = new Vec3();
        angle = 0.0f;
        angularSpeed = 0.0f;
        axis = new Vec3();
        jitter = new Vec3();
        timer = 0;
        timing = false;
        shaking = false;
    }

    public synchronized void setAngularSpeed(float angularSpeed) {
        this.angularSpeed = angularSpeed;
    }

    /**
     * timeout is in the same units countDown subtracts; SpriteList passes frame milliseconds.
     */
    public synchronized void startTimer(int timeout) {
        this.timer = timeout;
        this.timing = true;
    }

    public synchronized void setMesh(Mesh mesh) {
        this.mesh = mesh;
    }

    public synchronized void setColour(Vec3 colour) {
        this.colour = colour;
    }

    public synchronized void updateAndDraw(GL10 gl,Camera camera,float deltaTime) {
        // With no mesh the sprite is neither moved nor drawn, so its position holds until a mesh
        // is set.
        if (mesh != null) {
            // updates sprite based on velocity then draws it
            position.x=position.x+velocity.x*deltaTime;
            position.y=position.y+velocity.y*deltaTime;
            position.z=position.z+velocity.z*deltaTime;
            angle = angle+angularSpeed*deltaTime;
            //Define sprite
            gl.glLoadIdentity();		// Reset The View
            // Loading identity and then the camera's look-at before this sprite's own transforms
            // keeps each sprite independent of the one drawn before it.
            camera.applyLookAt(gl);
            gl.glTranslatef(position.x,position.y,position.z);
            if (shaking==true) {
                // Offsets each axis by a random amount in [-jitter/2, jitter/2), new on every
                // frame.
                gl.glTranslatef((float)((Math.random()-0.5)*jitter.x),(float)((Math.random()-0.5)*jitter.y),(float)((Math.random()-0.5)*jitter.z));
            }
            if (angle!=0.0f) {
                gl.glRotatef(angle,axis.x,axis.y,axis.z);
            }
            gl.glColor4f(colour.x, colour.y, colour.z, 1.0f);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mesh.vertices);
            // The normal array is enabled only when the mesh has normals, and disabled again after
            // drawing, so a later mesh without normals does not use these.
            if (mesh.normals != null) {
                gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
                gl.glNormalPointer(GL10.GL_FLOAT, 0, mesh.normals);
            }
            // draw
            gl.glDrawArrays(mesh.primitiveType, 0, mesh.vertexCount);

            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            if (mesh.normals != null) {
                gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
            }
        }
    }

    public synchronized void setPosition(Vec3 pos) {
        this.position = pos;
    }

    /**
     * Returns true once, on the call that brings the timer to zero or below; without startTimer it
     * returns false.
     */
    public synchronized boolean countDown(int deltaTime) {
        if (timing) {
            timer-=deltaTime;
            if (timer<=0) {
                timing = false;
                return true;
            }
        }
        return false;
    }

    public synchronized void setVelocity(Vec3 v) {
        this.velocity = v;
    }

    public synchronized void setJitter(Vec3 jit) {
        this.jitter = jit;
        // Shaking is on only when jit differs from a freshly constructed Vec3.
        if (jit.notEquals(new Vec3())) {
            shaking = true;
        } else {
            shaking = false;
        }
    }

    public synchronized void setAxis(Vec3 axisOfRotation) {
        axis = axisOfRotation;
    }
}
