package com.selvavio.andr.bean;

/**
 * Service type entry; pid is 0 for a top-level entry. Mapped by fastjson, so each field has a setter.
 */
public class DropdownBoxBean {

    private int id;
    private int pid;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
