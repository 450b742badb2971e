/*
 * Builds the Cartesian product of a list of lists: each pass extends every combination found so
 * far by each element of the next list, in order.
 */
package com.zalvadex.common.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数组与列表工具
 */
public final class ArrayUtils {

    /**
     * 笛卡尔积：按顺序从每个列表中各取一个元素，每种组合为一个列表
     * @param lists 输入列表
     * @return 所有组合
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List<List> descartes(List<List> lists) {
        List<List> result = new ArrayList<>();
        // Starts from one empty combination, so no input lists give [[]] and an empty inner list
        // gives []; [[1,2],[a]] gives [[1,a],[2,a]].
        result.add(new ArrayList<>());
        for (List list : lists) {
            List<List> next = new ArrayList<>();
            for (List prefix : result) {
                for (Object element : list) {
                    List combination = new ArrayList<>(prefix);
                    combination.add(element);
                    next.add(combination);
                }
            }
            result = next;
        }
        return result;
    }
}
