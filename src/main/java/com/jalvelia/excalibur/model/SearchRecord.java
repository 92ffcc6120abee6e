/*
 * A stored search keyword. getAll lists keywords by most recent update first, and
 * findOrCreateByKeyword returns the stored row for a keyword or an unsaved new one.
 */
package com.jalvelia.excalibur.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "search_record")
public class SearchRecord extends BaseModel {

    // ----------------------------------------
    // 成员定义
    // ----------------------------------------
    /**
     * 关键词。
     */
    @Column(name = "keyword")
    public String keyword;

    // ----------------------------------------
    // 构造方法
    // ----------------------------------------
    public SearchRecord() {
    }

    // ----------------------------------------
    // STATIC
    // ----------------------------------------
    public static List<SearchRecord> getAll() {
        return new Select().from(SearchRecord.class).orderBy("update_at DESC").execute();
    }

    /**
     * 找到或创建搜索记录。
     */
    public static SearchRecord findOrCreateByKeyword(String keyword) {
        // The match is exact on the keyword text. A new record is not saved here; the caller must
        // save it, and saving with saveWithTimestamp also moves it to the top of getAll.
        SearchRecord record = new Select().from(SearchRecord.class).where("keyword = ?", keyword).executeSingle();
        if (record == null) {
            record = new SearchRecord();
            record.keyword = keyword;
        }
        return record;
    }
}
