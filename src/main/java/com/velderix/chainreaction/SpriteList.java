package com.velderix.chainreaction;

import javax.microedition.khronos.opengles.GL10;

//Collection of sprites.  Uses linked list to keep track of sprites
class SpriteList {

    /**
     * New sprites are pushed at the head, so the newest sprite is drawn first.
     */
    Entry head;
    //Container for sprites, used as items in linked list
    private class Entry {
        Sprite sprite = null;
        Entry  next   = null;
    }

    public SpriteList() {
        head = null;
    }

    /**
     * Entries are unlinked so sprites can be collected even if a stale entry reference is still
     * held.
     */
    public synchronized void clear() {
        Entry entry = head;
        Entry nextentry;
        while (entry!=null) {
            nextentry = entry.next;
            entry.sprite = null;
            entry = nextentry;
        }
        head = null;
    }

    public synchronized void add(Sprite sprite) {
        Entry entry = new Entry();
        entry.sprite = sprite;
        entry.next = head;
        head = entry;
    }

    /**
     * Expired sprites are unlinked during the walk and never drawn. frameTime is in milliseconds,
     * and the draw step gets seconds.
     */
    public synchronized void drawAll(GL10 gl,Camera camera,int frameTime) {
        Entry entry = head;
        Entry previous = null;
        float timeElapsed = ((float)frameTime)/1000.0f;

        while (entry!=null) {
            // Each sprite must be non-null. add() accepts null, but a null would throw here.
            if (entry.sprite.countDown(frameTime)==true) {
                //remove sprite from linked list
                if (previous==null) {
                    //if first item is being removed
                    head = entry.next;
                } else {
                    //bypass current item
                    previous.next = entry.next;
                }
                //update place in list without updating previous
                entry = entry.next;
            } else {
                entry.sprite.updateAndDraw(gl, camera,timeElapsed);
                previous = entry;
                entry = entry.next;
            }
        }
    }
}
