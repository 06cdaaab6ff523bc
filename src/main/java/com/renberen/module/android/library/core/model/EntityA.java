/*
 * An ORMLite entity with a caller-assigned Long id, a last-update date and a status record,
 * exposed through plain getters and setters.
 */
package com.renberen.module.android.library.core.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class EntityA implements Entity {

    private static final long serialVersionUID = 5834703638916699799L;

    /**
     * With id = true rather than generatedId, the caller must set the id before the row is
     * created.
     */
    @DatabaseField(columnName = "id", canBeNull = false, dataType = DataType.LONG_OBJ, index = true, id = true)
    private Long id;

    @DatabaseField(columnName = "last_update", dataType = DataType.DATE)
    private Date lastUpdate;

    /**
     * ENUM_INTEGER stores the constant's ordinal, not StatusRecord.getValue, so ACTIVE is stored
     * as 0 and INACTIVE as 1.
     */
    @DatabaseField(columnName = "status_record", dataType = DataType.ENUM_INTEGER)
    private StatusRecord statusRecord;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public StatusRecord getStatusRecord() {
        return statusRecord;
    }

    public void setStatusRecord(StatusRecord statusRecord) {
        this.statusRecord = statusRecord;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
