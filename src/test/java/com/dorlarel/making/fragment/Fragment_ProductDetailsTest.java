/*
 * Robolectric tests of the product details screen and the full-screen image viewer it opens. Each
 * test hands the fragment a product list parsed by Gson, plus a crop name, and then opens it. The
 * screen shows a horizontal carousel of products, and the centred product fills the name, the HTML
 * description in a WebView and the image slider. Language tabs switch the product name between
 * English, Marathi and Hindi, and a static field holds that choice, so tests that expect English
 * set it first. Tapping a slide opens the viewer, and back returns to the details.
 */
package com.dorlarel.making.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.dorlarel.AppTestSupport;
import com.dorlarel.Class_Global;
import com.dorlarel.R;
import com.dorlarel.model.ProductDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** Jobs 8 and 9: product details and the full-screen image. */
@RunWith(RobolectricTestRunner.class)
public class Fragment_ProductDetailsTest extends AppTestSupport {
    /**
     * Two products. Urea has two images in its comma-separated path and an English description.
     * DAP has one image and an empty English description, which lets the test check slide counts
     * and that an empty description replaces the previous one.
     */
    private static final String PRODUCTS = "["
            + "{fld_product_name:'Urea', fld_product_name_marathi:'युरिया', fld_product_name_hindi:'यूरिया',"
            + " fld_product_contents:'<b>Nitrogen 46%</b>', fld_product_content_marathi:'<b>नत्र</b>',"
            + " fld_product_content_hindi:'<b>नाइट्रोजन</b>', fld_product_path:'seed_blue.png,seed_orange.png'},"
            + "{fld_product_name:'DAP', fld_product_name_marathi:'डीएपी', fld_product_name_hindi:'डीएपी',"
            + " fld_product_contents:'', fld_product_content_marathi:'<p>स्फुरद</p>',"
            + " fld_product_content_hindi:'<p>फॉस्फेट</p>', fld_product_path:'seed_purple.png'}]";

    /**
     * The product list is set through a setter rather than through arguments. Only the crop name
     * goes in the Bundle, and it shows as the screen's title.
     */
    private Fragment_ProductDetails openProducts(String json) {
        Fragment_ProductDetails details = new Fragment_ProductDetails();
        details.setMyArrList_product_details(new Gson().fromJson(json, new TypeToken<ArrayList<ProductDetails>>() {}.getType()));
        Bundle args = new Bundle();
        args.putString("crop_name", "Cotton");
        details.setArguments(args);
        return open(details);
    }

    private String name() {
        return ((TextView) home.findViewById(R.id.tvProductName)).getText().toString();
    }

    /**
     * The slider wraps its adapter in an InfinitePagerAdapter, so getRealCount is used to get the
     * number of actual slides.
     */
    private int slides() {
        ViewPagerEx pager = home.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        return ((InfinitePagerAdapter) pager.getAdapter()).getRealCount();
    }

    @Test
    public void showsTheCentredProductInTheChosenLanguage() {
        // SELECTED_LANGUAGE is static and outlives a test, so it is set to English before the
        // checks that expect English text.
        Fragment_ProductDetails.SELECTED_LANGUAGE = Fragment_ProductDetails.Language.ENGLISH;
        openProducts(PRODUCTS);
        assertEquals("Cotton", ((TextView) home.findViewById(R.id.tv_logo)).getText().toString());
        assertEquals("Urea", name());
        RecyclerView carousel = home.findViewById(R.id.recyclerViewProducts);
        View first = carousel.findViewHolderForAdapterPosition(0).itemView;
        // The first product must be centred: its midpoint equals half the carousel width, and it
        // is drawn at full scale.
        assertEquals(carousel.getWidth() / 2, (first.getLeft() + first.getRight()) / 2);
        assertEquals(1f, first.getScaleX(), 0.001f);
        WebView description = home.findViewById(R.id.webProductDescription);
        // The description reaches the WebView Base64-encoded, so it is decoded before comparing it
        // with the raw HTML.
        assertEquals("<b>Nitrogen 46%</b>", new String(Base64.decode(shadowOf(description).getLastLoadData().data, Base64.DEFAULT)));
        // Two slides, one for each file name in seed_blue.png,seed_orange.png.
        assertEquals(2, slides());

        // Each tab changes the name at once, without idling.
        home.findViewById(R.id.tvMarathi).performClick();
        assertEquals("युरिया", name());
        home.findViewById(R.id.tvHindi).performClick();
        assertEquals("यूरिया", name());
        // Only the underline of the chosen tab is visible, and choosing English again hides the
        // Hindi one.
        assertEquals(View.VISIBLE, home.findViewById(R.id.viewHindi).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.viewMarathi).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.viewEnglish).getVisibility());
        home.findViewById(R.id.tvEnglish).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.viewHindi).getVisibility());

        // Tapping the second carousel item makes DAP the current product, which rebuilds the
        // slider with its single image.
        carousel.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals("DAP", name());
        assertEquals(1, slides());
        // DAP has no English description, so the previous product's is not left showing
        assertEquals("", new String(Base64.decode(shadowOf(description).getLastLoadData().data, Base64.DEFAULT)));

        // a swipe back: the carousel settles on the first product, whose details then show
        carousel.smoothScrollToPosition(0);
        // Two seconds of main looper time let the smooth scroll finish and settle, and the centred
        // product's details show only then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Urea", name());
    }

    @Test
    public void emptyListSaysSoAndCloses() {
        // With no products, the screen toasts and removes itself, so content_frame ends up empty.
        openProducts("[]");
        assertEquals("No Match Record Found", ShadowToast.getTextOfLatestToast());
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    @Test
    public void sliderTapOpensTheImageFullScreenAndBackReturns() {
        Fragment_ProductDetails.SELECTED_LANGUAGE = Fragment_ProductDetails.Language.ENGLISH;
        openProducts(PRODUCTS);
        ViewPagerEx pager = home.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        pager.getChildAt(0).performClick();
        idle();
        Fragment viewer = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(viewer instanceof Fragment_FullScreenViewImage);
        // The viewer's imagePath is IMAGE_URL, then "products/", then the first file name of
        // fld_product_path.
        assertEquals(Class_Global.IMAGE_URL + "products/seed_blue.png", viewer.getArguments().getString("imagePath"));

        home.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // Back pops the viewer, and the details return still showing Urea.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_ProductDetails);
        assertEquals("Urea", name());

        // a product without an image: its placeholder slide opens the viewer on the same picture
        Fragment gypsum = openProducts("[{fld_product_name:'Gypsum', fld_product_contents:'<p>Soil</p>', fld_product_path:''}]");
        // The pager is looked up inside the new fragment's own view, so the pager found is
        // Gypsum's.
        ViewPagerEx gypsumPager = gypsum.getView().findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        gypsumPager.getChildAt(0).performClick();
        idle();
        // The viewer's root view is itself the ImageView, and its drawable must come from the
        // noimage mipmap.
        ImageView shown = (ImageView) home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals(R.mipmap.noimage, shadowOf(shown.getDrawable()).getCreatedFromResId());
    }
}
