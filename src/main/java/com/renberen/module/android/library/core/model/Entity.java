/*
 * A Serializable persistent object identified by a nullable Long id.
 */
package com.renberen.module.android.library.core.model;

import java.io.Serializable;

public interface Entity extends Serializable {

    public Long getId();

    public void setId(Long id);

}
