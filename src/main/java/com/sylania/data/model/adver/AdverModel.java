/*
 * Groups three open_adver strings, one instance each of AdverModel1, AdverModel2 and AdverModel3,
 * and a list of AdverModel2. All are independent and stay null until a setter fills them.
 */
package com.sylania.data.model.adver;

import java.util.List;

public class AdverModel {
    String open_adver1;
    String open_adver2;
    String open_adver3;
    AdverModel1 adverModel1;
    AdverModel2 adverModel2;
    AdverModel3 adverModel3;
    /**
     * This list is separate from the single adverModel2 field; filling one leaves the other null.
     */
    List<AdverModel2> adverModel2List;

    public String getOpen_adver1() {
        return open_adver1;
    }

    public void setOpen_adver1(String open_adver1) {
        this.open_adver1 = open_adver1;
    }

    public String getOpen_adver2() {
        return open_adver2;
    }

    public void setOpen_adver2(String open_adver2) {
        this.open_adver2 = open_adver2;
    }

    public String getOpen_adver3() {
        return open_adver3;
    }

    public void setOpen_adver3(String open_adver3) {
        this.open_adver3 = open_adver3;
    }

    public AdverModel1 getAdverModel1() {
        return adverModel1;
    }

    public void setAdverModel1(AdverModel1 adverModel1) {
        this.adverModel1 = adverModel1;
    }

    public AdverModel2 getAdverModel2() {
        return adverModel2;
    }

    public void setAdverModel2(AdverModel2 adverModel2) {
        this.adverModel2 = adverModel2;
    }

    public AdverModel3 getAdverModel3() {
        return adverModel3;
    }

    public void setAdverModel3(AdverModel3 adverModel3) {
        this.adverModel3 = adverModel3;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by every later
     * reader of this object.
     */
    public List<AdverModel2> getAdverModel2List() {
        return adverModel2List;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list by the caller
     * show up here too.
     */
    public void setAdverModel2List(List<AdverModel2> adverModel2List) {
        this.adverModel2List = adverModel2List;
    }
}
