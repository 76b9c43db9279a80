/*
 * Holds a Boolean flag and two strings, each with a plain getter and setter.
 */
package com.sylania.data.model.main;

public class MainModel {
    /**
     * Boxed Boolean, so it is null until set; using getHasFuncation directly in an if throws
     * NullPointerException then.
     */
    Boolean hasFuncation;
    String funcation_name;
    String funcation_image;

    public String getFuncation_name() {
        return funcation_name;
    }

    public void setFuncation_name(String funcation_name) {
        this.funcation_name = funcation_name;
    }

    public String getFuncation_image() {
        return funcation_image;
    }

    public void setFuncation_image(String funcation_image) {
        this.funcation_image = funcation_image;
    }

    public Boolean getHasFuncation() {
        return hasFuncation;
    }

    public void setHasFuncation(Boolean hasFuncation) {
        this.hasFuncation = hasFuncation;
    }
}
