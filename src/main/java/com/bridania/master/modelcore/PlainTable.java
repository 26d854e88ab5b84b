/*
 * Builds a table description from one column list: the constructor registers each column under its
 * own name, the CREATE statement reuses the list verbatim, and the first column serves as the id.
 */
package com.bridania.master.modelcore;

import java.util.Arrays;
import java.util.Collection;

/**
 * A table whose feed section is its table name and whose feed keys are its column names. The
 * first column is the id.
 */
public class PlainTable extends ModelTable {

    private final String name;
    private final Model.ModelType type;
    private final String columnSql;

    /**
     * @param columnSql the column list of the CREATE, e.g. "EventTypeId INTEGER PRIMARY KEY,EventTypeName TEXT"
     */
    public PlainTable(final String name, final Model.ModelType type, final String columnSql) {
        this.name = name;
        this.type = type;
        this.columnSql = columnSql;
        // Each comma-separated part gives its first word as key, so "EventTypeId INTEGER PRIMARY
        // KEY,EventTypeName TEXT" yields EventTypeId and EventTypeName; column definitions must
        // therefore hold no commas.
        for (final String column : columnSql.split(",")) {
            final String key = column.trim().split("\\s+")[0];
            addColumn(key, new Column(key));
        }
    }

    @Override
    public String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + name + "(" + columnSql + ")";
    }

    @Override
    public String getTableName() {
        return name;
    }

    @Override
    public Collection<String> getTableNames() {
        return Arrays.asList(name);
    }

    @Override
    public Model.ModelType getModelType() {
        return type;
    }

    @Override
    public String getIdColumn() {
        // columns keeps insertion order, so this is the constructor's first key, e.g. PartnerId
        // for Partners.
        return columns.keySet().iterator().next();
    }
}
