/*
 * Fixes ConsultApi.Callback to ConsultDetailEntity; requestConsultDetail hands it the parsed
 * consult/detail data.
 */
package com.drabetro.cloud.network.callback;

import com.drabetro.cloud.entities.ConsultDetailEntity;
import com.drabetro.cloud.loader.ConsultApi;

public interface ConsultDetailCallback extends ConsultApi.Callback<ConsultDetailEntity> {
}
