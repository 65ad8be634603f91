/*
 * Shows the signed-in user's past orders in a list. On view creation it sets the activity heading
 * and reads the stored user id. If a connection is available, it requests the order list from the
 * server behind a blocking progress dialog. A successful, non-empty result goes to the inner
 * OrderAdapter, which binds each order's date, number, quantity, amount and a colour-coded status
 * into a row. A row's details button adds a Fragment_OrderDetails for that order on top of the
 * content frame and puts it on the back stack.
 */
package com.dorlarel.making.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlarel.R;
import com.dorlarel.model.BaseRetroResponse;
import com.dorlarel.model.OrderList;
import com.dorlarel.utils.Class_ConnectionDetector;
import com.dorlarel.utils.MyRetofit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_OrderHistory extends Fragment {

    /**
     * Inflated layout; init looks up the recycler view inside it, so it must be assigned before
     * init runs.
     */
    View rootview;
    Context mContext;
    RecyclerView orderRecyclerview;
    /**
     * Replaced wholesale by the server result in getOrderList; the adapter is given this same list
     * reference.
     */
    ArrayList<OrderList> orderLists = new ArrayList<>();
    /**
     * Read from shared preferences in init; it falls back to "0" when no "user_id" key is stored,
     * and it is sent to the server as "empId".
     */
    String strUserId;

    Class_ConnectionDetector cd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_order_history, container, false);
        mContext = inflater.getContext();
        cd = new Class_ConnectionDetector(mContext);
        // init needs both rootview and cd, so it runs only after both are set.
        init();
        return rootview;
    }


    private void init() {
        // The heading view belongs to the hosting activity's layout, not this fragment's, so it is
        // looked up through getActivity().
        TextView heading = getActivity().findViewById(R.id.tv_logo);
        heading.setVisibility(View.VISIBLE);
        heading.setText("ORDER HISTORY");
        SharedPreferences sf = mContext.getSharedPreferences("DORLAREL", Context.MODE_PRIVATE);
        strUserId = sf.getString("user_id", "0");

        orderRecyclerview = rootview.findViewById(R.id.recyclerView);

        // With no connection nothing is requested and no message is shown, so the list stays
        // empty.
        if(cd.isConnectingToInternet()){
            getOrderList();
        }
    }


    /**
     * Created only once a non-empty order list arrives, and null until then.
     */
    OrderAdapter orderAdapter;

    /**
     * Loads asynchronously; the dialog is non-cancelable, so it blocks the screen until
     * onResponse, onFailure or the outer catch dismisses it.
     */
    public void getOrderList() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        try {
            Map<String, String> param = new HashMap<>();
            param.put("empId", strUserId);

            MyRetofit.getRetrofitAPI().getOrderList(param).enqueue(new Callback<BaseRetroResponse<ArrayList<OrderList>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<OrderList>>> call, Response<BaseRetroResponse<ArrayList<OrderList>>> response) {
                    dialog.dismiss();
                    try {
                        // A body and a true status flag are both required; a missing body, a false
                        // status and an empty result all end in the same "No Orders found" toast.
                        if (response.body() != null && response.body().getStatus()) {
                            orderLists = response.body().getResult();

                            if (orderLists.size() > 0) {
                                orderAdapter = new OrderAdapter(orderLists, mContext);
                                // The layout manager and adapter are attached here, on the first
                                // data, rather than in init.
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                                orderRecyclerview.setLayoutManager(linearLayoutManager);
                                orderRecyclerview.setAdapter(orderAdapter);
                                orderAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(mContext, "No Orders found.!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "No Orders found.!", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception ex) {
                        // Any exception while handling the body, such as a null result list
                        // reaching size(), ends in the generic error toast.
                        dialog.dismiss();
                        Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<OrderList>>> call, Throwable t) {
                    dialog.dismiss();
                    Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            // Reached only if building or enqueuing the request throws synchronously; errors in
            // the callback are handled above.
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Binds each OrderList to a list_item_order_list row. It is an inner, non-static class so its
     * click handlers can reach the fragment's getActivity().
     */
    public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderClass> {

        ArrayList<OrderList> orderList;
        Context context;

        OrderAdapter(ArrayList<OrderList> orderList, Context context) {
            this.orderList = orderList;
            this.context = context;
        }

        @Override
        public OrderClass onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_order_list, parent, false);
            return new OrderClass(view);
        }

        @Override
        public void onBindViewHolder(OrderClass holder, int position) {

            // The row's order; the click listener below opens its details.
            OrderList order = orderList.get(position);

            holder.tvOrderDate.setText(order.getFld_order_date());
            holder.tvOrderNo.setText(order.getFld_order_no());
            holder.tvProductQty.setText(order.getFld_total_qty());
            holder.tvTotalAmount.setText("\u20B9 " + order.getFld_grand_total() + "/-");

            // Status codes map to labels: "0" pending in red, "1" approved in green, "2" partial
            // dispatch in yellow; any other value, for example "3", shows as cancelled with the
            // red marker.
            if (order.getFld_status().equals("0")) {
                holder.imgStatus.setBackgroundResource(R.drawable.circular_shape_red);
                holder.tvStatus.setText("PENDING");
            }
            else if (order.getFld_status().equals("1")) {
                holder.imgStatus.setBackgroundResource(R.drawable.circular_shape_green);
                holder.tvStatus.setText("APPROVED");
            }else if (order.getFld_status().equals("2")) {
                holder.imgStatus.setBackgroundResource(R.drawable.circular_shape_yellow);
                holder.tvStatus.setText("PARTIAL DISPATCH");
            }else{
                holder.imgStatus.setBackgroundResource(R.drawable.circular_shape_red);
                holder.tvStatus.setText("CANCELLED");
            }


            holder.viewOrderDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment_OrderDetails fragment_orderDetails = new Fragment_OrderDetails();
                    fragment_orderDetails.setOrderDetails(order.getOrderDetails());
                    // add rather than replace keeps this list under the details fragment, and
                    // addToBackStack lets Back pop the details off again.
                    ft.add(R.id.content_frame, fragment_orderDetails, "NewFragmentTag");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });

        }

        @Override
        public int getItemCount() {
            // Returns zero rows when the adapter was built with a null list.
            return orderList != null ? orderList.size() : 0;
        }

        /**
         * Holds a row's views, looked up once per inflated row so that binding does not repeat
         * findViewById.
         */
        class OrderClass extends RecyclerView.ViewHolder {
            TextView tvOrderDate, tvOrderNo, tvProductQty, tvTotalAmount, tvStatus;
            Button viewOrderDetails;
            ImageView imgStatus;

            OrderClass(View itemView) {
                super(itemView);

                viewOrderDetails = itemView.findViewById(R.id.btnOrderDetails);
                tvOrderDate = itemView.findViewById(R.id.tvOrderDate);
                tvOrderNo = itemView.findViewById(R.id.tvOrderNo);
                tvProductQty = itemView.findViewById(R.id.tvProductQty);
                tvTotalAmount = itemView.findViewById(R.id.tvTotalAmount);
                tvStatus = itemView.findViewById(R.id.tvStatus);
                imgStatus = itemView.findViewById(R.id.imgStatus);
            }
        }
    }
}
