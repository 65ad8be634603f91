/*
 * Lets the user review the locally stored cart, change quantities and submit it as an order. init
 * reads the employee id, the order type and the "retailerId" argument, wires the list and button,
 * then loads every cart row from the greenDAO table; an empty cart pops this fragment off the back
 * stack. Row actions write straight to the table and recompute totals through setGrandTotal, which
 * keeps grandTotal and grandQty in step with productArrayList. After confirmation, placeOrder
 * posts the totals and the cart as a JSON array; a "success" result clears the table and opens
 * Act_Home.
 */
package com.dorlarel.making.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dorlarel.Class_Global;
import com.dorlarel.R;
import com.dorlarel.greendaodb.TblCartProducts;
import com.dorlarel.greendaodb.TblCartProductsDao;
import com.dorlarel.making.activity.Act_Home;
import com.dorlarel.model.BaseRetroResponse;
import com.dorlarel.utils.App;
import com.dorlarel.utils.Class_ConnectionDetector;
import com.dorlarel.utils.MyRetofit;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_PlaceOrderConfirmOrder extends Fragment {
    View rootView;
    TextView tvGrandTotal;
    RecyclerView recyclerView;
    List<TblCartProducts> productArrayList;
    Class_ConnectionDetector cd;
    /**
     * strOrderTypeId comes from the "retailerId" argument and stays null when the fragment was
     * created without arguments.
     */
    String strEmpId, strOrderTypeId, strOrderType;

    Button btnPlaceOrder;
    /**
     * Sum of all cart quantities, recomputed by setGrandTotal and sent as "totalQuantity".
     */
    int grandQty = 0;
    /**
     * Created with the fragment and reads productArrayList directly, so it shows no rows until
     * getProductsInCart has loaded the list.
     */
    ProductRecyclerAdapter recyclerAdapter = new ProductRecyclerAdapter();
    /**
     * Unrounded cart total; it is rounded to two places only for display and when sent to the
     * server.
     */
    double grandTotal = 0.0;

    TblCartProductsDao tblCartProductsDao;

    public Fragment_PlaceOrderConfirmOrder() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_placed_order, container, false);
        cd = new Class_ConnectionDetector(getActivity());
        init();
        return rootView;
    }

    private void init() {
        TextView heading = getActivity().findViewById(R.id.tv_logo);
        heading.setVisibility(View.VISIBLE);
        heading.setText("CONFIRM ORDER");

        SharedPreferences sf = getActivity().getSharedPreferences("DORLAREL", Context.MODE_PRIVATE);
        strEmpId = sf.getString("user_id", "");
        strOrderType = sf.getString("orderType", "");

        Bundle bundle = getArguments();
        if (bundle != null) {
            strOrderTypeId = bundle.getString("retailerId");
        }

        // The DAO comes from the application's shared DaoSession, so the application context must
        // be an App or the cast throws.
        tblCartProductsDao = ((App) getActivity().getApplicationContext()).getDaoSession().getTblCartProductsDao();

        recyclerView = rootView.findViewById(R.id.recyclerView);
        tvGrandTotal = rootView.findViewById(R.id.tvGrandTotal);
        btnPlaceOrder = rootView.findViewById(R.id.btnPlaceOrder);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is attached before any data loads; its getItemCount returns 0 while
        // productArrayList is still null.
        recyclerView.setAdapter(recyclerAdapter);

        btnPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // productArrayList is filled by getProductsInCart at the end of init, before any
                // click can happen.
                if(productArrayList.size()==0){
                    Toast.makeText(getActivity(), "Order should contain at least one product.!", Toast.LENGTH_SHORT).show();
                }else{
                    // The confirmation cannot be dismissed by tapping outside it; only "Yes" leads
                    // to placeOrder.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                    // set title dialog
                    alertDialogBuilder.setTitle("Place Order");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setMessage("Are you sure you want to place this order ?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    placeOrder();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        });

        // Runs last so that the views and adapter it updates are already set up.
        getProductsInCart();
    }

    /**
     * Reloads the whole table, so after a delete the rows and totals match what is stored. When
     * nothing remains, the back stack is popped and the previous screen returns.
     */
    private void getProductsInCart() {
        try {
            productArrayList = tblCartProductsDao.loadAll();
            setGrandTotal();
            recyclerAdapter.notifyDataSetChanged();

            if (productArrayList.size() <= 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: two rows with totals 120.5 and 79.5 and quantities 2 and 1 give grandTotal 200.0
     * and grandQty 3; the label shows Class_Global.round(200.0, 2).
     */
    private void setGrandTotal() {
        try {
            double total = 0;
            // Reset before summing, because this runs after every quantity change and would
            // otherwise accumulate.
            grandQty = 0;
            for (int i = 0; i < productArrayList.size(); i++) {
                TblCartProducts cartProduct = productArrayList.get(i);
                total = total + cartProduct.getTotalAmount();
                grandQty = grandQty + cartProduct.getQuantity();
            }
            grandTotal = total;
            tvGrandTotal.setText(String.valueOf(Class_Global.round(total, 2)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void placeOrder() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        try {

            // The TypeToken gives Gson the list's element type, so the cart rows serialize into a
            // JSON array that is sent as the "productJsonString" form value.
            Type type = new TypeToken<List<TblCartProducts>>() {}.getType();
            JsonElement element = new Gson().toJsonTree(productArrayList, type);
            JsonArray jsonArray = element.getAsJsonArray();

            Map<String, String> param = new HashMap<>();
            param.put("empId", strEmpId);
            param.put("totalQuantity", String.valueOf(grandQty));
            // Uses the same rounding as the displayed total, so the server receives the figure the
            // user saw.
            param.put("grandTotal", String.valueOf(Class_Global.round(grandTotal, 2)));
            param.put("orderType", strOrderType);
            param.put("orderTypeId", strOrderTypeId);
            param.put("productJsonString", jsonArray.toString());

            MyRetofit.getRetrofitAPI().placeOrder(param).enqueue(new Callback<BaseRetroResponse<String>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {
                    dialog.dismiss();
                    try {
                        if (response.body() != null && response.body().getStatus()) {
                            // A true status is not enough; the result string must also equal
                            // "success" before the cart is cleared.
                            if (response.body().getResult().equals("success")) {
                                // The table is emptied before navigating, so a placed order leaves
                                // no cart rows behind for the next visit.
                                clearCartProducts();
                                Intent intent = new Intent(getActivity(), Act_Home.class);
                                startActivity(intent);
                                Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                    dialog.dismiss();
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Removes every row from the cart table; a failure is only logged.
     */
    private void clearCartProducts() {
        try {
            tblCartProductsDao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ProductRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_cart, viewGroup, false);
            return new RecyclerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder holder, int i) {
            // The listeners below capture this object and change it in place, so the in-memory
            // list and the row written through the DAO hold the same values.
            final TblCartProducts product = productArrayList.get(i);

            holder.tvProductName.setText(String.format("%s (%s)", product.getProductName(),product.getPackingSize()));
            holder.tvQty.setText(String.valueOf(product.getQuantity()));

            holder.imgAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The line total is recomputed as quantity times MRP, for example quantity 3
                    // at MRP 45.0 gives 135.0.
                    int qty = product.getQuantity() + 1;
                    float totalAmt = qty * product.getMrp();
                    product.setQuantity(qty);
                    product.setTotalAmount(totalAmt);
                    holder.tvQty.setText(String.valueOf(product.getQuantity()));
                    try {
                        tblCartProductsDao.update(product);
                        // Only the totals are refreshed here; the row's quantity text was already
                        // set directly above, so the adapter is not notified.
                        setGrandTotal();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.imgMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int qty = product.getQuantity() - 1;
                    float totalAmt = qty * product.getMrp();
                    product.setQuantity(qty);
                    product.setTotalAmount(totalAmt);
                    holder.tvQty.setText(String.valueOf(product.getQuantity()));

                    // At zero the row is deleted by product id and the list reloaded, so the row
                    // disappears; otherwise the new quantity is saved and only the totals change.
                    if (qty == 0) {
                        try {
                            tblCartProductsDao.deleteByKey(product.getProductId());
                            getProductsInCart();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            tblCartProductsDao.update(product);
                            setGrandTotal();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(getActivity()).setMessage("Are you sure you want to delete?")
                            .setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // deleteByKey uses the product id as the table key; the reload
                                // then drops the row and pops the screen if the cart is now empty.
                                tblCartProductsDao.deleteByKey(product.getProductId());
                                getProductsInCart();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                            .show();
                }
            });

        }

        @Override
        public int getItemCount() {
            // productArrayList is null until getProductsInCart runs, and this reports zero rows
            // until then.
            return productArrayList != null ? productArrayList.size() : 0;
        }
    }

    /**
     * Row views for list_item_cart. The listeners are set again on every bind, so a recycled row
     * always acts on its current product.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tvProductName, tvQty;
        ImageView imgAdd, imgMinus, imgDelete;

        public RecyclerViewHolder(View itemView) {
            super(itemView);

            imgDelete = itemView.findViewById(R.id.imgDelete);
            tvProductName = itemView.findViewById(R.id.tvProductName);

            imgMinus = itemView.findViewById(R.id.imgMinus);
            tvQty = itemView.findViewById(R.id.tvQty);
            imgAdd = itemView.findViewById(R.id.imgAdd);
        }
    }
}
