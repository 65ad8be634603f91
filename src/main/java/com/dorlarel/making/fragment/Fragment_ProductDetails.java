/*
 * Shows a horizontal carousel of products above a detail pane with the selected product's name,
 * its HTML description in a WebView and an auto-cycling image slider, in English, Marathi or
 * Hindi. The product list is handed in through setMyArrList_product_details before the view is
 * created, and init either shows the first product or pops the back stack when the list is empty.
 * A settled carousel scroll, a tap on a carousel item and a tap on a language tab all end in
 * setProductInformationData, which reads the shared selectedAdapterPosition and the static
 * SELECTED_LANGUAGE to refill the pane. onStart and onStop pause and resume the slider timer, and
 * tapping a slide opens a full-screen image fragment.
 */
package com.dorlarel.making.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.dorlarel.Class_Global;
import com.dorlarel.R;
import com.dorlarel.model.ProductDetails;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;

/**
 * Implements the carousel and slider listener interfaces so the fragment itself can be registered
 * on those widgets; of these callbacks only onScrollEnd and onSliderClick do any work.
 */
public class Fragment_ProductDetails extends Fragment implements
        DiscreteScrollView.ScrollStateChangeListener<Fragment_ProductDetails.ProductsAdapter.MyViewHolder>,
        DiscreteScrollView.OnItemChangedListener<Fragment_ProductDetails.ProductsAdapter.MyViewHolder>,
        BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener{

    View rootView;
    Context context;

    DiscreteScrollView recyclerViewProducts;
    TextView tvProductName,tvMarathi,tvEnglish,tvHindi;
    ProductsAdapter productsArrayAdapter;
    SliderLayout imageSlider;

    WebView webProductDescription;
    /**
     * Index into MyArrList_product_details of the product shown in the detail pane; init sets it
     * to 0, and a settled scroll or an item tap moves it.
     */
    int selectedAdapterPosition;
    View viewMarathi,viewEnglish,viewHindi;

    /**
     * Comma-separated image names of the current product, with spaces already replaced by %20;
     * onStart splits it again to decide whether the slider should cycle.
     */
    String productImage;
    String img_path ;

    enum Language{MARATHI,HINDI,ENGLISH}

    /**
     * Starts as an empty list, so init pops the screen unless a list was set before onCreateView.
     */
    ArrayList<ProductDetails> MyArrList_product_details = new ArrayList<>();

    /**
     * Static, so the chosen language is shared by every instance of this fragment and a newly
     * opened detail screen starts in the language picked last.
     */
    static Language SELECTED_LANGUAGE = Language.ENGLISH;

    @Override
    public void onScrollEnd(@NonNull ProductsAdapter.MyViewHolder currentItemHolder, int adapterPosition) {
        // The pane is refilled only once the carousel settles on an item, not on every
        // intermediate scroll frame.
        selectedAdapterPosition = adapterPosition;
        setProductInformationData();
    }

    @Override
    public void onScrollStart(@NonNull ProductsAdapter.MyViewHolder currentItemHolder, int adapterPosition) {}

    @Override
    public void onCurrentItemChanged(@Nullable ProductsAdapter.MyViewHolder viewHolder, int adapterPosition) {}

    @Override
    public void onScroll(float position, int currentIndex, int newIndex, @Nullable ProductsAdapter.MyViewHolder currentHolder, @Nullable ProductsAdapter.MyViewHolder newCurrentHolder) {}

    @Override
    public void onSliderClick(BaseSliderView slider) {
        Bundle bundle = new Bundle();
        // Passes the URL of the slide currently showing under the key imagePath, read from
        // imageSlider rather than from the slider argument.
        bundle.putString("imagePath",imageSlider.getCurrentSlider().getUrl());
        Fragment fragment = new Fragment_FullScreenViewImage();
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // add rather than replace keeps this fragment underneath, and the back stack entry lets
        // the back button remove only the full-screen view.
        fragmentTransaction.add(R.id.content_frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {}

    @Override
    public void onPageSelected(int i) {}

    @Override
    public void onPageScrollStateChanged(int i) {}

    public void setMyArrList_product_details(ArrayList<ProductDetails> list_productDetails){
        // Stores the given list reference; it has to be called before onCreateView, because init
        // decides between showing and closing the screen from its size.
        MyArrList_product_details = list_productDetails;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the slide timer that onStop stopped, unless the product has a single image.
        if (productImage != null && productImage.split(",").length > 1) {
            imageSlider.startAutoCycle();
        }
    }

    @Override
    public void onStop() {
        // Stops the slide timer while the fragment is not visible; onStart restarts it for
        // products with several images.
        imageSlider.stopAutoCycle();
        super.onStop();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_new_products,container,false);
        context = getActivity();
        init();
        return rootView;
    }

    private void init() {
        Bundle bundle = getArguments();
        String cropName = "";
        if (bundle != null) {
            cropName = bundle.getString("crop_name");
        }

        // The title view lives in the hosting activity's layout, not in this fragment's, and is
        // made visible with the crop name passed in the arguments.
        TextView tvLogo = getActivity().findViewById(R.id.tv_logo);
        tvLogo.setVisibility(View.VISIBLE);
        tvLogo.setText(cropName);

        recyclerViewProducts = rootView.findViewById(R.id.recyclerViewProducts);
        tvProductName = rootView.findViewById(R.id.tvProductName);
        webProductDescription = rootView.findViewById(R.id.webProductDescription);
        viewEnglish = rootView.findViewById(R.id.viewEnglish);
        viewMarathi = rootView.findViewById(R.id.viewMarathi);

        imageSlider = rootView.findViewById(R.id.slider);
        tvEnglish = rootView.findViewById(R.id.tvEnglish);
        tvMarathi = rootView.findViewById(R.id.tvMarathi);
        tvHindi = rootView.findViewById(R.id.tvHindi);
        viewHindi = rootView.findViewById(R.id.viewHindi);

        // The detail pane is filled before the adapter is attached, since
        // setProductInformationData needs only the list and the pane views.
        if(MyArrList_product_details.size() > 0){
            selectedAdapterPosition = 0;
            setProductInformationData();
            productsArrayAdapter = new ProductsAdapter(getActivity(),MyArrList_product_details);
            recyclerViewProducts.setAdapter(productsArrayAdapter);
            customScrollviewParameters();
        }else{
            // With no products the screen is removed again and a toast explains why; the language
            // listeners below are still attached.
            getActivity().getSupportFragmentManager().popBackStack();
            Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
        }

        tvEnglish.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                SELECTED_LANGUAGE = Language.ENGLISH;
                setProductInformationData();
            } });

        tvMarathi.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                SELECTED_LANGUAGE = Language.MARATHI;
                setProductInformationData();
            } });

        tvHindi.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                SELECTED_LANGUAGE = Language.HINDI;
                setProductInformationData();
            } });
    }

    /**
     * Wires the carousel: registers this fragment for item and scroll callbacks, starts at the
     * first product and sets how items scale and how a fling moves between them.
     */
    private void customScrollviewParameters() {
        recyclerViewProducts.addOnItemChangedListener(this);
        recyclerViewProducts.addScrollStateChangeListener(this);
        recyclerViewProducts.scrollToPosition(0);
        // Items away from the centre shrink, down to 70 percent of full size, so the centred
        // product stands out.
        recyclerViewProducts.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.7f)
                .build());
        // A fling moves by whole items; the threshold value 1000 limits how fast a fling may carry
        // the carousel.
        recyclerViewProducts.setSlideOnFling(true);
        recyclerViewProducts.setSlideOnFlingThreshold(1000);
    }

    /**
     * Refills the detail pane for selectedAdapterPosition in SELECTED_LANGUAGE: highlights the
     * chosen tab in white, shows only its underline view, picks that language's name and content
     * fields, reloads the WebView and rebuilds the image slider.
     */
    public void setProductInformationData()
    {
        // The English branch is the fallback, so any language value other than MARATHI or HINDI
        // reads the plain name and content fields.
        String fld_product_name = null, fld_product_content = "";
        if(SELECTED_LANGUAGE == Language.MARATHI){
            tvMarathi.setTextColor(ContextCompat.getColor(getActivity(), R.color.white) );
            tvEnglish.setTextColor(ContextCompat.getColor(getActivity(), R.color.tabTextColor) );
            tvHindi.setTextColor(ContextCompat.getColor(getActivity(), R.color.tabTextColor) );
            viewEnglish.setVisibility(View.GONE);
            viewMarathi.setVisibility(View.VISIBLE);
            viewHindi.setVisibility(View.GONE);

            fld_product_name = MyArrList_product_details.get(selectedAdapterPosition).getFld_product_name_marathi();
            fld_product_content = MyArrList_product_details.get(selectedAdapterPosition).getFld_product_content_marathi();

        }
        else if(SELECTED_LANGUAGE == Language.HINDI){
            tvHindi.setTextColor(ContextCompat.getColor(getActivity(), R.color.white) );
            tvEnglish.setTextColor(ContextCompat.getColor(getActivity(), R.color.tabTextColor) );
            tvMarathi.setTextColor(ContextCompat.getColor(getActivity(), R.color.tabTextColor) );
            viewEnglish.setVisibility(View.GONE);
            viewMarathi.setVisibility(View.GONE);
            viewHindi.setVisibility(View.VISIBLE);
            fld_product_name = MyArrList_product_details.get(selectedAdapterPosition).getFld_product_name_hindi();
            fld_product_content = MyArrList_product_details.get(selectedAdapterPosition).getFld_product_content_hindi();
        }
        else{
            tvEnglish.setTextColor(ContextCompat.getColor(getActivity(), R.color.white) );
            tvMarathi.setTextColor(ContextCompat.getColor(getActivity(), R.color.tabTextColor) );
            tvHindi.setTextColor(ContextCompat.getColor(getActivity(), R.color.tabTextColor) );
            viewEnglish.setVisibility(View.VISIBLE);
            viewMarathi.setVisibility(View.GONE);
            viewHindi.setVisibility(View.GONE);

            fld_product_name = MyArrList_product_details.get(selectedAdapterPosition).getFld_product_name();
            fld_product_content = MyArrList_product_details.get(selectedAdapterPosition).getFld_product_contents();
        }

        tvProductName.setText(fld_product_name);
        // The HTML is Base64-encoded and loaded with the base64 encoding flag, so loadData
        // receives only Base64 characters and the markup needs no percent-escaping, Devanagari
        // text included.
        String encodedContent = Base64.encodeToString(fld_product_content.getBytes(), Base64.NO_PADDING);
        // Empty content loads an empty page, so the previous product's description does not stay.
        if(encodedContent != null && !fld_product_content.isEmpty()){
            webProductDescription.loadData(encodedContent,"text/html","base64");
        } else {
            webProductDescription.loadData("","text/html","base64");
        }

        productImage = MyArrList_product_details.get(selectedAdapterPosition).getFld_product_path();
        // Spaces are escaped before splitting, so a path of "a b.jpg,c.jpg" becomes the two names
        // "a%20b.jpg" and "c.jpg".
        productImage = productImage.replaceAll(" ", "%20");
        String[] urls = productImage.split(",");
        // Clears the previous product's slides before adding the new ones, otherwise images from
        // both products would cycle together.
        imageSlider.removeAllSliders();
        for (String name : urls) {
            DefaultSliderView sliderView = new DefaultSliderView(getActivity());
            // Each name is appended to the products folder under Class_Global.IMAGE_URL; an empty
            // path splits into one blank name, which gets the placeholder below.
            img_path = Class_Global.IMAGE_URL + "products/" + name;
            // A blank name shows the same placeholder as the carousel's thumbnail.
            if (name.trim().isEmpty()) {
                sliderView.image(R.mipmap.noimage);
            } else {
                sliderView.image(img_path);
            }
            sliderView.setScaleType(BaseSliderView.ScaleType.FitCenterCrop)
                    .setOnSliderClickListener(this);

            // Each slide carries its raw image name under the key imageId in its own bundle.
            sliderView.bundle(new Bundle());
            sliderView.getBundle().putString("imageId", name);
            imageSlider.addSlider(sliderView);
        }
        imageSlider.setPresetTransformer(SliderLayout.Transformer.ZoomIn);
        // With a single image there is nothing to cycle through; several images cycle again.
        if (urls.length == 1) {
            imageSlider.stopAutoCycle();
        } else {
            imageSlider.startAutoCycle();
        }
        imageSlider.setDuration(4000);
        imageSlider.addOnPageChangeListener(this);
    }

    /**
     * Feeds the carousel with one thumbnail and name per product, and turns a tap on an item into
     * a selection in the enclosing fragment.
     */
    public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.MyViewHolder> {
        Context mContext;
        ArrayList<ProductDetails> MyArrList_product_details;

        ProductsAdapter(Context context , ArrayList<ProductDetails> myArrList_product_details){
            this.MyArrList_product_details = myArrList_product_details;
            this.mContext = context;
        }

        @NonNull
        @Override
        public ProductsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_product,parent,false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ProductsAdapter.MyViewHolder holder, final int position) {

            // The carousel always shows the English name field, whatever language the detail pane
            // uses.
            String fld_product_name = MyArrList_product_details.get(position).getFld_product_name();
            String productImage = MyArrList_product_details.get(position).getFld_product_path();
            productImage = productImage.replaceAll(" ", "%20");

            holder.tv_product_name.setText(fld_product_name);
            // A non-blank path shows only its first image as the thumbnail; a blank path goes
            // straight to the placeholder with no spinner.
            if (productImage.trim().length() > 0) {
                String[] urls = productImage.split(",");
                final String imgPath = Class_Global.IMAGE_URL + "products/" + urls[0];
                try {
                    final ProgressBar progress = holder.progressView;
                    progress.setVisibility(View.VISIBLE);
                    holder.iv_product.setVisibility(View.VISIBLE);
                    // The spinner stays visible until Picasso reports success or failure; on
                    // failure the placeholder replaces the image.
                    Picasso.with(mContext)
                            .load(imgPath)
                            .into(holder.iv_product, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    progress.setVisibility(View.GONE);
                                    holder.iv_product.setImageResource(R.mipmap.noimage);
                                }
                            });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                holder.iv_product.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.iv_product.setImageResource(R.mipmap.noimage);
            }

            // The listener captures the position given at bind time and both scrolls the carousel
            // there and refreshes the detail pane straight away, without waiting for onScrollEnd.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recyclerViewProducts.smoothScrollToPosition(position);
                    selectedAdapterPosition = position;
                    setProductInformationData();
                }} );
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the carousel shows no items instead of failing.
            return MyArrList_product_details != null ? MyArrList_product_details.size() : 0;
        }

        /**
         * Holds the item view and its image, name and loading spinner, looked up once per created
         * view and reused on every bind.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            int position;
            ImageView iv_product;
            View view;
            TextView tv_product_name;
            ProgressBar progressView;

            private MyViewHolder(View view) {
                super(view);
                this.view = view;
                iv_product = view.findViewById(R.id.iv_product);
                tv_product_name = view.findViewById(R.id.tv_product_name);
                progressView = view.findViewById(R.id.progressView);
            }
        }
    }
}
