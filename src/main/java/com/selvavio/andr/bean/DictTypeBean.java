package com.selvavio.andr.bean;

/**
 * Dictionary entry. Mapped by fastjson, so the field has a setter.
 */
public class DictTypeBean {

    private String dictLabel;

    public String getDictLabel() {
        return dictLabel;
    }

    public void setDictLabel(String dictLabel) {
        this.dictLabel = dictLabel;
    }
}
