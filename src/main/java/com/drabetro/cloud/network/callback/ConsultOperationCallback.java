/*
 * Fixes ConsultApi.Callback to BaseResultEntity; requestConsultOperation hands it the parsed
 * consult/operation answer.
 */
package com.drabetro.cloud.network.callback;

import com.drabetro.cloud.entities.BaseResultEntity;
import com.drabetro.cloud.loader.ConsultApi;

public interface ConsultOperationCallback extends ConsultApi.Callback<BaseResultEntity> {
}
