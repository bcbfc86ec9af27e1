/*
 * Generic callback that gets either a parsed result of type T or an Error.
 */
package com.zalvozo.api.data.connection_helper;

import com.zalvozo.api.data.model.Error;

public interface ResponseListener<T> {

    void onSuccess(T response);

    void onFailure(Error error);
}
