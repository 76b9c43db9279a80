/*
 * Wraps a single String, text, which stays null until setText.
 */
package com.sylania.data.model.pay;

public class PayEditModel {
    String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
