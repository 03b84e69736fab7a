/*
 * Pairs one GridBean with an ArrayList of CommunityWorkPersionBean entries. Both are null until
 * set, and the setters store the given references.
 */
package com.selvavio.andr.bean;

import java.util.ArrayList;

public class MyCommunityBean {

    private GridBean grid;

    private ArrayList<CommunityWorkPersionBean> users;

    public GridBean getGrid() {
        return grid;
    }

    public void setGrid(GridBean grid) {
        this.grid = grid;
    }

    public ArrayList<CommunityWorkPersionBean> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<CommunityWorkPersionBean> users) {
        this.users = users;
    }
}
