/*
 * Holds one region node of a nested tree. After loading, childList is the only field that can
 * change, and toString shows the name.
 */
package com.zenlato.app.base.bean.order;

import java.io.Serializable;
import java.util.List;

/**
 * 地区树的一个节点（assets/address.json）：level 0 省、1 市、2 区县，pid 为上级 id，
 * childList 为下级。写成 Java 类：剪贴板识别会把 childList 置空，其余调用方按非空读取。
 */
public class Address implements Serializable {
    private int id;
    private String name;
    private int pid;
    private int level;
    private List<Address> childList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPid() {
        return pid;
    }

    public int getLevel() {
        return level;
    }

    public List<Address> getChildList() {
        return childList;
    }

    /**
     * This is the only setter, so the children list can be replaced after the tree is built,
     * including with null.
     */
    public void setChildList(List<Address> childList) {
        this.childList = childList;
    }

    /** 选择器按 toString 显示，所以只给名称。 */
    @Override
    public String toString() {
        return name;
    }
}
