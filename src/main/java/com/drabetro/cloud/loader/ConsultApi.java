/*
 * Declares the result callbacks that ConsultRequestManager calls. Callback<T> has onFailure, which
 * receives a message, and onSuccess, which receives the parsed entity. Each nested interface fixes
 * T to one entity type, so a request method can ask for exactly the callback its answer parses
 * into. The outer interface declares no methods of its own.
 */
package com.drabetro.cloud.loader;

import com.drabetro.cloud.entities.BaseResultEntity;
import com.drabetro.cloud.entities.BrokeDetailItem;
import com.drabetro.cloud.entities.ConsultStartDataEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuListEntity;
import com.drabetro.cloud.entities.NewsBrokeItemEntity;
import com.drabetro.cloud.entities.PersonalEntity;
import com.drabetro.cloud.entities.TvLivesDetailEntity;
import com.drabetro.cloud.entities.TvLivesEntity;

import java.util.List;

public interface ConsultApi {

    /**
     * onSuccess receives null when the answer has no data field, and onFailure can receive null
     * when the server message or the exception message is missing.
     */
    interface Callback<T> {
        void onFailure(String message);

        void onSuccess(T entity);
    }

    interface BrokeStatListener extends Callback<TvLivesDetailEntity> {
    }

    interface BrokeDetailCallback extends Callback<BrokeDetailItem> {
    }

    interface ConsultDataCallback extends Callback<NewsBrokeItemEntity> {
    }

    interface ConsultStartCallback extends Callback<ConsultStartDataEntity> {
    }

    interface MenuListCallback extends Callback<MenuListEntity> {
    }

    interface MenuListCallback2 extends Callback<List<MenuChildEntity>> {
    }

    interface SendConsultCallback extends Callback<BaseResultEntity> {
    }

    interface PersonalLoadCallback extends Callback<PersonalEntity> {
    }

    interface TvLivesCallback extends Callback<TvLivesEntity> {
    }
}
