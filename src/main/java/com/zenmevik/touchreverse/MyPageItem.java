/*
 * Holds one play record for the list screen: the player's nick, the play time text and the count,
 * fixed at construction and read through getters.
 */
package com.zenmevik.touchreverse;

public class MyPageItem {
    private String nick;
    private String date;
    private int count;

    public String getNick() {
        return nick;
    }

    public String getDate() {
        return date;
    }

    public int getCount() {
        return count;
    }

    MyPageItem(String _nick, String _date, int _count) {
        nick = _nick;
        date = _date;
        count = _count;
    }
}
