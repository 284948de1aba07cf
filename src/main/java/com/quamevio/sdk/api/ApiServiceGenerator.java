package com.quamevio.sdk.api;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services for the QuameVio API. The address is the system property
 * "quamevio.api.url", read each time a service is built.
 */
public class ApiServiceGenerator {

    /**
     * The play-log posts are typed Call<Response<ResponseBody>>. Their answer is handed over as a
     * Response around the raw body rather than parsed by Gson, which cannot build a Response.
     */
    private static final Converter.Factory WRAPPED_RESPONSE_FACTORY = new Converter.Factory() {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(type) != Response.class) {
                return null;
            }
            return new Converter<ResponseBody, Response<ResponseBody>>() {
                @Override
                public Response<ResponseBody> convert(ResponseBody value) throws IOException {
                    // bytes() reads the whole answer and closes it.
                    return Response.success(ResponseBody.create(value.contentType(), value.bytes()));
                }
            };
        }
    };

    /**
     * Every request carries the API user and secret as Basic authorization.
     */
    public static <S> S createService(Class<S> serviceClass, final String apiUser, final String apiSecret) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request().newBuilder()
                                .header("Authorization", Credentials.basic(apiUser, apiSecret))
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("quamevio.api.url", "https://api.quamevio.example/"))
                .client(client)
                .addConverterFactory(WRAPPED_RESPONSE_FACTORY)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(serviceClass);
    }
}
