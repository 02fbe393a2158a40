package com.zenmevik.touchreverse;

/**
 * One row of the world ranking. date holds the creation time already formatted for display.
 */
public class AloneItem {
    private int rank;
    private int count;
    private String date;
    private String nick;

    public int getRank() {
        return rank;
    }

    public int getCount() {
        return count;
    }

    public String getDate() {
        return date;
    }

    public String getNick() {
        return nick;
    }

    /**
     * Package-private, and the fields have no setters, so a row never changes after it is built.
     */
    AloneItem(int _rank, int _count, String _date, String _nick) {
        rank = _rank;
        count = _count;
        date = _date;
        nick = _nick;
    }
}
