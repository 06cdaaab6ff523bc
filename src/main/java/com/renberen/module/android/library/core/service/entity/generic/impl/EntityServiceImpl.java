/*
 * Implements the generic entity service by passing each call to one OrmLite Dao keyed by Long ids.
 * The Dao is obtained once in the constructor, from either the shared DatabaseHelper or a supplied
 * open helper. Builder-based methods prepare the statement and hand it to the Dao, so callers get
 * a builder from getQueryBuilder, getDeleteBuilder or getUpdateBuilder, add conditions, then pass
 * it back. exist is built on get(QueryBuilder), and both count methods are built on
 * list(QueryBuilder).
 */
package com.renberen.module.android.library.core.service.entity.generic.impl;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.renberen.module.android.library.core.model.DatabaseHelper;
import com.renberen.module.android.library.core.model.Entity;
import com.renberen.module.android.library.core.service.entity.generic.EntityService;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntityServiceImpl<T extends Entity> implements EntityService<T> {

    private final Context context;
    private final Dao<T, Long> dao;

    /**
     * Takes the Dao for clazz from the DatabaseHelper instance for this context. getDao can throw
     * SQLException, which propagates out of the constructor, so no service is created without a
     * Dao.
     */
    public EntityServiceImpl(Context context, Class<T> clazz) throws SQLException {
        this.context = context;
        this.dao = DatabaseHelper.getInstance(context).getDao(clazz);
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Same as the other constructor, but the Dao comes from whichever open helper is passed
     * instead of DatabaseHelper.
     */
    public EntityServiceImpl(Context context, Class<T> clazz, OrmLiteSqliteOpenHelper openHelper) throws SQLException {
        this.context = context;
        this.dao = openHelper.getDao(clazz);
    }

    @Override
    public T get(Long id) throws SQLException {
        return dao.queryForId(id);
    }

    @Override
    public T get(QueryBuilder<T, Long> qb) throws SQLException {
        // Sets the limit on the caller's builder itself, so a reused builder keeps limit 1. A null
        // or empty result list gives null.
        qb.limit(1L);
        List<T> models = dao.query(qb.prepare());
        if (models != null && models.size() > 0) {
            return models.get(0);
        }
        return null;
    }

    @Override
    public boolean exist(Long id) throws SQLException {
        QueryBuilder<T, Long> queryBuilder = getQueryBuilder();
        // Only the id column is fetched and the where clause matches the given id, so at most one
        // row is read. This relies on the id column being named id.
        queryBuilder.selectColumns("id");
        queryBuilder.where().eq("id", id);
        return get(queryBuilder) != null;
    }

    @Override
    public int count() throws SQLException {
        QueryBuilder<T, Long> queryBuilder = getQueryBuilder();
        // Counts by loading the id of every row and taking the list size, so the work grows with
        // the table. A null list counts as 0.
        queryBuilder.selectColumns("id");

        List<T> models = list(queryBuilder);
        return models != null ? models.size() : 0;
    }

    @Override
    public int count(QueryBuilder<T, Long> qb) throws SQLException {
        // Runs the caller's query in full and returns how many rows came back, so any limit set on
        // the builder caps the count.
        List<T> models = list(qb);
        return models != null ? models.size() : 0;
    }

    @Override
    public int delete(T model) throws SQLException {
        return dao.delete(model);
    }

    @Override
    public int delete(DeleteBuilder<T, Long> deleteBuilder) throws SQLException {
        return dao.delete(deleteBuilder.prepare());
    }

    @Override
    public int deleteAll() throws SQLException {
        // A fresh delete builder has no where clause, so the prepared statement removes every row
        // of the table.
        return dao.delete(getDeleteBuilder().prepare());
    }

    @Override
    public Class<T> getEntityClass() {
        return dao.getDataClass();
    }

    @Override
    public List<T> list() throws SQLException {
        return dao.queryForAll();
    }

    @Override
    public List<T> list(String column, boolean ascending) throws SQLException {
        QueryBuilder<T, Long> qb = getQueryBuilder();
        // The name must be a column as stored in the table. For example, list("name", false)
        // returns all rows ordered by that column, descending.
        qb.orderBy(column, ascending);
        return list(qb);
    }

    @Override
    public List<T> list(QueryBuilder<T, Long> qb) throws SQLException {
        return dao.query(qb.prepare());
    }

    @Override
    public GenericRawResults<Object[]> queryRaw(String query, DataType[] types, String... arguments) throws SQLException {
        return dao.queryRaw(query, types, arguments);
    }

    @Override
    public JSONArray queryRawForJson(String query, DataType[] types, String... arguments) throws SQLException, JSONException {
        JSONArray result = new JSONArray();
        GenericRawResults<Object[]> items = dao.queryRaw(query, types, arguments);
        for (Object[] item : items) {
            JSONObject object = new JSONObject();
            // Builds one JSONObject per row, pairing the i-th value with the i-th column name from
            // the results. With org.json, putting a null value removes the key, so null columns
            // are left out of that row's object.
            for (int i = 0; i < item.length; i++) {
                object.put(items.getColumnNames()[i], item[i]);
            }
            result.put(object);
        }
        return result;
    }

    @Override
    public int update(T model) throws SQLException {
        return dao.update(model);
    }

    @Override
    public int update(UpdateBuilder<T, Long> updateBuilder) throws SQLException {
        return dao.update(updateBuilder.prepare());
    }

    @Override
    public int save(T entry) throws SQLException {
        // Inserts through create rather than update, and returns the number of rows inserted.
        return dao.create(entry);
    }

    @Override
    public DeleteBuilder<T, Long> getDeleteBuilder() {
        return dao.deleteBuilder();
    }

    @Override
    public QueryBuilder<T, Long> getQueryBuilder() {
        return dao.queryBuilder();
    }

    @Override
    public UpdateBuilder<T, Long> getUpdateBuilder() {
        return dao.updateBuilder();
    }

    @Override
    public void refresh(T model) throws SQLException {
        dao.refresh(model);
    }

    /**
     * Maps a Java field name to its DatabaseField column name; without a column name, or on any
     * lookup failure, such as a missing field or annotation, the given name is returned unchanged.
     */
    protected String getNativeFieldName(String fieldName) {
        try {
            // getDeclaredField looks only at this class's own fields. A field inherited from a
            // superclass therefore lands in the catch, and its name is returned unchanged.
            DatabaseField databaseField = getEntityClass().getDeclaredField(fieldName)
                    .getAnnotation(DatabaseField.class);
            if (!databaseField.columnName().isEmpty())
                fieldName = databaseField.columnName();
        } catch (Exception e) {
            return fieldName;
        }
        return fieldName;
    }
}
