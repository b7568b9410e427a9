/*
 * Wraps HiHealth Kit store calls as RxJava observables that each emit one MessageDataResponse.
 * queryData reads the KitDataSample annotation on the bean class, maps the DataQuery to a
 * HiHealthDataQuery, runs it when subscribed and hands the callback data to a list or object
 * parser. callStoreMethod looks up a static HiHealthDataStore method by name and invokes it
 * reflectively. Both build their responses through fillResponse, and each subscription starts a
 * new store call, so subscribing twice queries twice.
 */
package com.huawei.hiresearch.sensor.service.read;

import android.content.Context;

import com.huawei.hihealth.listener.ResultCallback;
import com.huawei.hihealthkit.HiHealthDataQuery;
import com.huawei.hihealthkit.data.store.HiHealthDataStore;
import com.huawei.hiresearch.common.manager.ResManager;
import com.huawei.hiresearch.common.model.response.MessageDataResponse;
import com.huawei.hiresearch.common.utli.AnnoUtils;
import com.huawei.hiresearch.sensor.parser.ResultParser;
import com.huawei.hiresearch.sensor.parser.impl.ListResultParser;
import com.huawei.hiresearch.sensor.parser.impl.ObjectResultParser;
import com.huawei.hiresearch.sensor.annotation.KitDataSample;
import com.huawei.hiresearch.sensor.model.bean.inner.base.InnerDeviceBasicData;
import com.huawei.hiresearch.sensor.model.bean.query.DataQuery;
import com.huawei.hiresearch.sensor.service.query.HiHealthQueryMapper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class HealthDataQueryClient {
    protected Context context;
    /**
     * Passed unchanged to every execQuery call made by queryData.
     */
    private final int callerId;

    public HealthDataQueryClient(Context context, int callerId) {
        this.context = context;
        this.callerId = callerId;
    }

    protected <T extends InnerDeviceBasicData> Observable<MessageDataResponse<List<T>>> queryData(final DataQuery dataQuery,
                                                                                                  final Class<T> dataClass) {
        if (dataClass == null) {
            // A null class and a class without KitDataSample both return one failed response with
            // code 6703 and never reach the store.
            return Observable.just(fillResponse(null, 6703));
        }
        final KitDataSample kitDataSample = getAnnotation(dataClass.getAnnotations(), KitDataSample.class);
        if (kitDataSample == null) {
            return Observable.just(fillResponse(null, 6703));
        }

        // Mapped once per queryData call; every subscription reuses this query object.
        final HiHealthDataQuery hiHealthQuery = HiHealthQueryMapper.toHiHealthQuery(kitDataSample.id(), dataQuery);

        return Observable.create(new ObservableOnSubscribe<MessageDataResponse<List<T>>>() {
            @Override
            public void subscribe(final ObservableEmitter<MessageDataResponse<List<T>>> emitter) {
                HiHealthDataStore.execQuery(context, hiHealthQuery, callerId, new ResultCallback() {

                    @Override
                    public void onResult(int code, Object data) {
                        try {
                            // the sample type id returned as code means success
                            if (code == kitDataSample.id()) {
                                // With a sample id of 7, a callback code of 7 becomes 0 here. A
                                // code of 0 also succeeds, and any other value stays as the error
                                // code.
                                code = 0;
                            }
                            MessageDataResponse<List<T>> response = fillResponse(null, code);

                            if (response.getSuccess()) {
                                ResultParser resultParser = selectResultParser(data);
                                // A successful callback with null data yields an empty list rather
                                // than null.
                                response.setData(resultParser == null ? new ArrayList<T>() : resultParser.parse(data, dataClass));
                            } else {
                                // On failure the ResManager text is replaced by the callback data,
                                // so null data becomes the string "null".
                                response.setMessage(String.valueOf(data));
                            }
                            emitter.onNext(response);
                            emitter.onComplete();
                        } catch (Exception e) {
                            // Exceptions from parsing or from building the response end the stream
                            // with onError, and no response is emitted.
                            emitter.onError(e);
                        }
                    }
                });

            }
        });

    }

    /**
     * Picks the parser from the runtime class of the data. Null gives no parser, and a class equal
     * to List or ArrayList gives ListResultParser. Anything else gives ObjectResultParser,
     * including other List implementations and ArrayList subclasses.
     */
    private ResultParser selectResultParser(Object data) {
        ResultParser resultParser = null;
        if (data == null) {
            return resultParser;
        } else if (data.getClass().equals(List.class) || data.getClass().equals(ArrayList.class)) {
            resultParser = new ListResultParser();
        } else {
            resultParser = new ObjectResultParser();
        }
        return resultParser;
    }

    /**
     * The named method must be static and take exactly (Context, ResultCallback), since it is
     * invoked with a null target. If lookup fails, the cached observable replays one failed
     * response with code 6701 to every subscriber.
     */
    protected <T> Observable<MessageDataResponse<T>> callStoreMethod(String methodName) {
        try {
            MessageDataResponse<T> dataResponse = new MessageDataResponse<>();
            final Method method = HiHealthDataStore.class.getDeclaredMethod(methodName, Context.class, ResultCallback.class);
            if (method == null) {
                fillResponse(dataResponse, 6701);
                return Observable.just(dataResponse).cache();
            }

            return Observable.create(new ObservableOnSubscribe<MessageDataResponse<T>>() {
                @Override
                public void subscribe(final ObservableEmitter<MessageDataResponse<T>> emitter) {
                    if (emitter == null) {
                        return;
                    }
                    ResultCallback resultCallback = new ResultCallback() {
                        @Override
                        public void onResult(int code, Object data) {
                            MessageDataResponse<T> response = fillResponse(null, code);
                            if (response.getSuccess()) {
                                // Unchecked cast, so data of the wrong type only fails where the
                                // subscriber uses it. On failure the data stays unset.
                                response.setData((T) data);
                            }
                            emitter.onNext(response);
                            emitter.onComplete();
                        }
                    };
                    try {
                        // Exceptions from the reflective call, including those thrown inside the
                        // target method, are emitted as onError.
                        method.invoke(null, context, resultCallback);
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }
            });
        } catch (NoSuchMethodException e) {
            return Observable.just(fillResponse(new MessageDataResponse<T>(), 6701)).cache();
        }
    }

    /**
     * Reuses the given response or creates one when null. Success is set only for code 0, and the
     * code is stored as a decimal string. For example, code 6703 gives success false, code "6703"
     * and the ResManager message for 6703.
     */
    private <T> MessageDataResponse<T> fillResponse(MessageDataResponse<T> messageDataResponse, int code) {
        MessageDataResponse<T> response = messageDataResponse == null ? new MessageDataResponse<T>() : messageDataResponse;
        response.setSuccess(code == 0);
        response.setCode(String.valueOf(code));
        response.setMessage(ResManager.getString(code));
        return response;
    }

    /**
     * queryData treats a null result from AnnoUtils as the annotation being absent.
     */
    private <T> T getAnnotation(Annotation[] annotations, Class<T> annotationClass){
        return AnnoUtils.getAnno(annotations, annotationClass);

    }

}
