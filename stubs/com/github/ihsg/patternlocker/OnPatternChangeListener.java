/*
 * Stand-in for PatternLocker (com.github.ihsg.patternlocker): told when a pattern is begun,
 * grows, is finished (with the cells hit, 0-8 row by row, in the order drawn) and is cleared.
 */
package com.github.ihsg.patternlocker;

import java.util.List;

public interface OnPatternChangeListener {

    void onStart(PatternLockerView view);

    void onChange(PatternLockerView view, List<Integer> hitIndexList);

    void onComplete(PatternLockerView view, List<Integer> hitIndexList);

    void onClear(PatternLockerView view);
}
