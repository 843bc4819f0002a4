/*
 * One selectable word with a fixed id and name; isSelected is the only field that can change.
 */
package com.ss.android.article.base.feature.feed.model;

public class FilterWord {
    public final String id;
    public final String name;
    public boolean isSelected;
    public FilterWord(String id, String name, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.isSelected = isSelected;
    }
}
