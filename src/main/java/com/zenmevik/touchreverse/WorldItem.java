/*
 * Holds one world entry's index, uuid, count and touch. index and uuid can be reassigned later,
 * while count and touch stay as the package-private constructor set them.
 */
package com.zenmevik.touchreverse;

public class WorldItem {

    private int index;
    private String uuid;
    private int count;
    private int touch;

    public int getIndex() {
        return index;
    }

    public String getUuid() {
        return uuid;
    }

    public int getCount() {
        return count;
    }

    public int getTouch() {
        return touch;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    WorldItem(int index, String uuid, int count, int touch) {
        this.index = index;
        this.uuid = uuid;
        this.count = count;
        this.touch = touch;
    }
}
