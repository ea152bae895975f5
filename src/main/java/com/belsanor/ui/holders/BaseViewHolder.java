/*
 * Holds one integer id, set at construction and read back through getId.
 */
package com.belsanor.ui.holders;

public class BaseViewHolder {

    private int id;
    public BaseViewHolder(int id){
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
