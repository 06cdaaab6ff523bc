/*
 * Callbacks for MapDirectionService.request: onStart and onFinish bracket the HTTP call, and
 * onResponse receives a route or null.
 */
package com.renberen.module.android.library.core.feature.mapdirection.service;

import com.renberen.module.android.library.core.feature.mapdirection.model.MapDirectiionVO;

public interface RequestHandler {

    void onStart();

    void onFinish();

    void onResponse(final MapDirectiionVO mapDirectiionVO);

    void onFailure(final Throwable throwable);

}
