package com.renberen.module.android.library.core.service.entity.generic;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.renberen.module.android.library.core.model.Entity;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * OrmLite generic service interface that can be used to easy create new
 * installation of service.
 * <p/>
 * Note: The dao instance will be loaded if constructor is called.
 * @param <T> is the type of entity to be extended
 */
public interface EntityService<T extends Entity> {

    /**
     * Get android context
     *
     * @return context from inner field.
     */
    Context getContext();

    /**
     * Find item by id.
     *
     * @param id of the type to use.
     * @return the matched entity instance or null if none.
     * @throws SQLException If there is an errors in the db call.
     */
    T get(Long id) throws SQLException;

    /**
     * Get the first match for the query passed in.
     *
     * @param builder to build complex query.
     * @return match entity instance or null if no match.
     * @throws SQLException If there is an errors in the db call.
     */
    T get(QueryBuilder<T, Long> builder) throws SQLException;

    /**
     * Check that object specified by id exist or not
     *
     * @param id of the object to be checked.
     * @return return true if exists in table otherwise false
     * @throws SQLException if there is problem with database.
     */
    boolean exist(Long id) throws SQLException;

    /**
     * Return count of the object.
     *
     * @return count of the object.
     * @throws SQLException if there is problem with database.
     */
    int count() throws SQLException;

    /**
     * Return count of result of specified query.
     *
     * @param builder to build complex query.
     * @return count of the object.
     * @throws SQLException if there is problem with database.
     */
    int count(QueryBuilder<T, Long> builder) throws SQLException;

    /**
     * Delete data object
     *
     * @param entity the object to be deleted
     * @return the number of rows affected to delete
     */
    int delete(T entity) throws SQLException;

    /**
     * Delete entities those match on delete builder
     *
     * @param builder is delete builder that use to delete.
     * @return number of entities been deleted
     * @throws SQLException if there is problem with database.
     */
    int delete(DeleteBuilder<T, Long> builder) throws SQLException;

    /**
     * Delete all of entity in table.
     *
     * @return number of deleted entities
     */
    int deleteAll() throws SQLException;

    /**
     * Get entity class types.
     *
     * @return Generic class type of service
     */
    Class<T> getEntityClass();

    /**
     * Get all data object in the table.
     *
     * @return list of all data object in table.
     */
    List<T> list() throws SQLException;

    /**
     * Get all data object in the table.
     *
     * @param columnName  column to be sorted
     * @param ascending if true set order as ascending.
     * @return list of all data object in table.
     */
    List<T> list(String columnName, boolean ascending) throws SQLException;

    /**
     * Get all data object that match on query builder
     *
     * @param builder is query build to create db query.
     * @return list of entity that result from query builder
     */
    List<T> list(QueryBuilder<T, Long> builder) throws SQLException;

    /**
     * Allows you to perform raw query.
     *
     * @param query generate raw query
     * @param columnTypes types of the column
     * @param params parameters
     * @return raw results
     */
    GenericRawResults<Object[]> queryRaw(String query, DataType[] columnTypes, String... params) throws SQLException;

    /**
     * Allows you to perform raw query.
     *
     * @param query generate raw query
     * @param columnTypes types of the column
     * @param params parameters
     * @return raw results
     * @throws SQLException if there is problem with database.
     * @throws JSONException if the results can't be put into JSON.
     */
    JSONArray queryRawForJson(String query, DataType[] columnTypes, String... params) throws SQLException, JSONException;

    /**
     * Build a queries to convert it to relevant model object.
     *
     * @return queries builder.
     */
    QueryBuilder<T, Long> getQueryBuilder();

    /**
     * Build a updates to convert it to relevant model object.
     *
     * @return updates builder.
     */
    UpdateBuilder<T, Long> getUpdateBuilder();

    /**
     * Build a delete statement to delete matched statement on builder.
     *
     * @return delete statement builder
     */
    DeleteBuilder<T, Long> getDeleteBuilder();

    /**
     * Update data object
     *
     * @param entity the object to be updated
     * @return the number of rows affected by update.
     */
    int update(T entity) throws SQLException;

    /**
     * Update data object
     *
     * @param builder to build a query for updating
     * @return the number of rows affected by update
     */
    int update(UpdateBuilder<T, Long> builder) throws SQLException;

    /**
     * Save object to database
     *
     * @param entity to save into database.
     * @return the number of rows that got modified.
     */
    int save(T entity) throws SQLException;

    /**
     * Updates the values in the object to match the data in the database.
     *
     * @param entity to refresh. 
     * @throws SQLException if there is problem with database.
     */
    void refresh(T entity) throws SQLException;

}
