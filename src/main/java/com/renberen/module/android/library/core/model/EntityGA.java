/*
 * An ORMLite entity with a generated Long id, a last-update date and a status record, exposed
 * through plain getters and setters.
 */
package com.renberen.module.android.library.core.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class EntityGA implements Entity {

    private static final long serialVersionUID = 1403736612369743701L;

    /**
     * generatedId lets the database assign the id on create, and ORMLite writes the assigned value
     * back into this field.
     */
    @DatabaseField(columnName = "id", canBeNull = false, dataType = DataType.LONG_OBJ, generatedId = true, index = true)
    private Long id;

    @DatabaseField(columnName = "last_update", dataType = DataType.DATE)
    private Date lastUpdate;

    /**
     * ENUM_INTEGER stores the ordinal, so ACTIVE is stored as 0 and INACTIVE as 1, the reverse of
     * their getValue codes.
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
