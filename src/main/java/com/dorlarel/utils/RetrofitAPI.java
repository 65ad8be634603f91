/*
 * Declares three POST calls, each answered in the BaseRetroResponse envelope. The order list and
 * place order calls send form-encoded fields from a map; the bank list call sends no body.
 */
package com.dorlarel.utils;

import com.dorlarel.model.Bank;
import com.dorlarel.model.BaseRetroResponse;
import com.dorlarel.model.OrderList;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The backend's calls made through Retrofit, relative to Class_Global.Base_Url. */
public interface RetrofitAPI {
    @FormUrlEncoded
    @POST("get_order_list")
    Call<BaseRetroResponse<ArrayList<OrderList>>> getOrderList(@FieldMap Map<String, String> param);

    /**
     * No parameters, so the request carries no fields.
     */
    @POST("get_bank_list")
    Call<BaseRetroResponse<ArrayList<Bank>>> getBankDetails();

    @FormUrlEncoded
    @POST("place_order")
    Call<BaseRetroResponse<String>> placeOrder(@FieldMap Map<String, String> param);
}
