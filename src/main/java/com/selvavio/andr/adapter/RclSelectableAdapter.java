/*
 * Adds selection tracking to RclAdapter, storing selected positions as keys in a
 * SparseBooleanArray. The choice mode decides whether addSelect replaces the selection, adds to it
 * or clears it. The getters map stored positions back to data items. Selections are kept by
 * position only, and the list edits inherited from RclAdapter do not change them.
 */
package com.selvavio.andr.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public abstract class RclSelectableAdapter<E> extends RclAdapter<E> {
    /**
     * The constructors that take no mode, including the one with data, keep this single-choice
     * default.
     */
    private ChoiceMode choiceMode=ChoiceMode.single;
    private SparseBooleanArray selectArray=new SparseBooleanArray();

    public enum ChoiceMode {
        single,
        multi,
        none
    }

    public RclSelectableAdapter(int layoutId, Context context) {
        super(layoutId, context);
    }

    public RclSelectableAdapter(int layoutId, Context context, ChoiceMode choiceMode){
        super(layoutId, context);
        this.choiceMode =choiceMode;

    }

    public RclSelectableAdapter(int layoutId, Context context, List<E> data){
        super(layoutId, context,data);
    }

    public void addSelect(int position){
        switch (choiceMode){
            case single:
                // Clearing first keeps at most one key, so selecting 2 and then 5 leaves only 5.
                selectArray.clear();
                selectArray.put(position,true);
                break;
            case multi:
                selectArray.put(position,true);
                break;
            case none:
                // In this mode nothing is ever recorded, and any older selection is dropped.
                selectArray.clear();
                break;
        }
        // Every row is refreshed because a row selected earlier may also have changed.
        notifyDataSetChanged();
    }
    private void notifyWhenSelect(){
        int size=selectArray.size();
        for (int index = 0; index < size; index++) {
            notifyItemChanged(selectArray.keyAt(index));  //notify which was select before.
        }
    }
    public List<E> getSelectItems(){
        int size=selectArray.size();
        // Returns null, not an empty list, when nothing is selected, so callers must check.
        if (size==0)return null;
        List<E> result=new ArrayList<>();
        int index=0;
        while (index<size){
            // Keys come out in ascending order, so the result follows list order, for example
            // positions 1 and 4 for keys put as 4 then 1.
            result.add(data.get(selectArray.keyAt(index)));
            index++;
        }
        return result;
    }
    public E getSelectItem(){
        if (selectArray.size()==0)return null;
        // In multi mode this is the selected item that comes first in the list.
        return data.get(selectArray.keyAt(0));
    }
    public void clearSelectItems(){
        int size=selectArray.size();
        if (size==0)return;
        int index=0;
        while (index<size){
            // Rows are notified before the clear because the keys name them; the rebinds run
            // later, when the array is already empty.
            notifyItemChanged(selectArray.keyAt(index));
            index++;
        }
        selectArray.clear();
    }

}
