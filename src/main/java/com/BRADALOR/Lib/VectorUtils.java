package com.BRADALOR.Lib;

import java.util.Vector;

public class VectorUtils {

    /**
     * Inserts after the last element that is smaller than item, so equal items keep insertion
     * order; list must already be sorted ascending.
     */
    public static <T extends Comparable<T>> void insertSorted(Vector<T> list, T item){
        int insertionIndex = 0;

        for(int ii = list.size() -1; ii >= 0; ii--){
            if (item.compareTo(list.elementAt(ii)) > 0){
            	//Found it, insert after this element
                insertionIndex = ii + 1;
                break;
            }
        }

        //NB: if no match found, you get 0 which puts the item at front of list
        list.insertElementAt(item, insertionIndex);
    }
}
