/*
 * Holds a worker's name, phone, role text and avatar as read-only strings.
 */
package com.selvavio.andr.bean;

/**
 * Community worker listed on the my-community screen.
 */
public class CommunityWorkPersionBean {

    private String userName;
    private String phone;
    /**
     * A single string, not a list, even when it covers more than one role.
     */
    private String role_names;
    private String avatar;

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public String getRole_names() {
        return role_names;
    }

    public String getAvatar() {
        return avatar;
    }
}
