/*
 * Models one NewsItems row as a NewsItem. The table's createModel copies every column from a
 * cursor into the model, and getId returns NewsId as its identity.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.PlainTable;

/**
 * Model for one row of NewsItems: an official news post. Dates are epoch seconds.
 */
public final class NewsItem extends Model {

    public static final ModelTable TABLE = new PlainTable("NewsItems", ModelType.NEWS,
            "NewsId INTEGER PRIMARY KEY,Title TEXT,Content TEXT,Message TEXT,Date INTEGER,CreatedDate INTEGER,"
            + "AccountId INTEGER,SourceId INTEGER,LisnrContentType TEXT,LisnrContentUrl TEXT") {
        @Override
        public NewsItem createModel(final Cursor cursor) {
            // Date and CreatedDate are read as whole seconds, so building a java.util.Date from
            // them needs a multiply by 1000: 1500 becomes 1500000 ms.
            final NewsItem item = new NewsItem();
            item.newsId = getLong(cursor, "NewsId");
            item.title = getString(cursor, "Title");
            item.content = getString(cursor, "Content");
            item.message = getString(cursor, "Message");
            item.date = getLong(cursor, "Date");
            item.createdDate = getLong(cursor, "CreatedDate");
            item.accountId = getLong(cursor, "AccountId");
            // SourceId has the same name as the key column of the NewsSource table.
            item.sourceId = getLong(cursor, "SourceId");
            // The Lisnr columns land in contentType and contentUrl, matching the ContentType and
            // ContentUrl columns of the Lisnr table.
            item.contentType = getString(cursor, "LisnrContentType");
            item.contentUrl = getString(cursor, "LisnrContentUrl");
            return item;
        }
    };

    private long newsId;
    public String title;
    public String content;
    public String message;
    public long date;
    public long createdDate;
    public long accountId;
    public long sourceId;
    public String contentType;
    public String contentUrl;

    @Override
    public ModelType getModelType() {
        return ModelType.NEWS;
    }

    @Override
    public long getId() {
        return newsId;
    }
}
