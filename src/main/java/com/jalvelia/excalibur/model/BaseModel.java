/*
 * Base for stored records that adds creation and update times in milliseconds, both set to the
 * construction time. update_at changes only through saveWithTimestamp, and the getAll queries sort
 * by that column.
 */
package com.jalvelia.excalibur.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

public abstract class BaseModel extends Model {

    // ----------------------------------------
    // 成员定义
    // ----------------------------------------
    @Column(name = "create_at")
    public long createdAt;

    @Column(name = "update_at")
    public long updatedAt;

    // ----------------------------------------
    // 构造方法
    // ----------------------------------------
    public BaseModel() {
        final long now = System.currentTimeMillis();
        createdAt = now;
        updatedAt = now;
    }

    // ----------------------------------------
    // 对外方法
    // ----------------------------------------

    // 是否未保存到数据库。
    public final boolean isNew() {
        // ActiveAndroid assigns the id on save, so a null id means the row is not stored yet.
        return getId() == null;
    }

    public final Long saveWithTimestamp() {
        updatedAt = System.currentTimeMillis();
        return save();
    }
}
