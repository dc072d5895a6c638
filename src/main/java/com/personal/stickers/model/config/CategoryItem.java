/*
 * Named category with its item strings, built by parseConfig and looked up by name through
 * findCategory.
 */
package com.personal.stickers.model.config;

import java.io.Serializable;
import java.util.List;

public final class CategoryItem implements Serializable
{
    public String name;
    public List<String> items;

    public CategoryItem(String name, List<String> items) {
        this.name = name;
        this.items = items;
    }

    public CategoryItem(){}
}
