/*
 * A read-only holder for one netbar's group of cards: icafe and name for the netbar and its
 * CardModel entries.
 */
package com.sylania.data.model.equity;

import java.util.List;

/**
 * The equity cards a member holds at one netbar.
 */
public class AllEquityCardModel {
    private String icafe;
    private String name;
    /**
     * A count that arrives with the data and is not computed from cards.
     */
    private int size;
    private List<CardModel> cards;

    public String getIcafe() {
        return icafe;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public List<CardModel> getCards() {
        return cards;
    }
}
