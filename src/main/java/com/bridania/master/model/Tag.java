/*
 * Models a tag in the "Tags" table with a display name, a root flag, a parent tag id and a sort
 * order. TagTable registers the columns and builds its CREATE statement from getTableName, so the
 * table name is written in one place. createModel copies every column into a new Tag, whose getId
 * returns tagId.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.Collection;

public final class Tag extends Model {

    public final static ModelTable TABLE = new TagTable();

    public String displayName;

    private long tagId;
    private long parentId;
    private int sortOrder;

    /**
     * Package-private, so code in this package can test whether a tag is a root without an
     * accessor.
     */
    boolean root;

    @Override
    public final long getId() {
        return tagId;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.TAG;
    }

    private static final class TagTable extends ModelTable {

        /**
         * Every key matches its SQL column name, unlike the image keys in Sponsor.
         */
        protected TagTable() {
            addColumn("TagId", new com.bridania.master.modelcore.ModelTable.LongColumn("TagId"));
            addColumn("TagDisplayName", new StringColumn("TagDisplayName"));
            addColumn("IsRoot", new BooleanColumn("IsRoot"));
            addColumn("ParentTagId", new com.bridania.master.modelcore.ModelTable.LongColumn("ParentTagId"));
            addColumn("SortOrder", new com.bridania.master.modelcore.ModelTable.LongColumn("SortOrder"));
        }

        @Override
        public final String getIdColumn() {
            return "TagId";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.TAG;
        }

        @Override
        public final Collection<String> getTableNames() {
            return Arrays.asList(getTableName());
        }

        @Override
        public final String getCreateTableSql() {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append(getTableName());
            sb.append("(");
            sb.append("TagId INTEGER PRIMARY KEY,");
            sb.append("TagDisplayName TEXT,");
            // IsRoot is stored as INTEGER and read back with getBoolean.
            sb.append("IsRoot INTEGER,");
            sb.append("ParentTagId INTEGER,");
            sb.append("SortOrder INTEGER");
            sb.append(")");
            return sb.toString();
        }

        @Override
        public final String getTableName() {
            return "Tags";
        }

        @Override
        public final Tag createModel(final Cursor cursor) {
            // Uses the implicit default constructor, since Tag declares none.
            final Tag tag = new Tag();
            tag.tagId = getLong(cursor, "TagId");
            tag.displayName = getString(cursor, "TagDisplayName");
            tag.root = getBoolean(cursor, "IsRoot");
            tag.parentId = getLong(cursor, "ParentTagId");
            tag.sortOrder = getInt(cursor, "SortOrder");
            return tag;
        }
    }
}
