// Stand-in for LitePal's ClusterQuery (org.litepal): the where(...).order(...).find(...) query of DataSupport.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
    private final String[] conditions;
    private String order;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /**
     * Only ordering is offered here; LitePal's query also offers select, limit and offset.
     */
    public ClusterQuery order(String column) {
        order = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return find(modelClass, false);
    }

    public <T> List<T> find(Class<T> modelClass, boolean isEager) {
        return DataSupport.query(modelClass, conditions, order, isEager);
    }
}
