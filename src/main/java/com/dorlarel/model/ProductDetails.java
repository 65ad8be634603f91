/*
 * Carries a product's name and contents in three languages, plus its image list. Gson fills it,
 * since there are no setters. A caller picks the pair of getters that matches the language it
 * shows.
 */
package com.dorlarel.model;

/**
 * A product shown by product details, in English, Marathi and Hindi; fld_product_path holds its
 * image file names, separated by commas.
 */
public class ProductDetails {
    private String fld_product_name;
    private String fld_product_name_marathi;
    private String fld_product_name_hindi;
    private String fld_product_contents;
    private String fld_product_content_marathi;
    private String fld_product_content_hindi;
    /**
     * For example, "a.jpg,b.jpg" splits into two images, loaded from Class_Global.IMAGE_URL +
     * "products/a.jpg" and IMAGE_URL + "products/b.jpg".
     */
    private String fld_product_path;

    public String getFld_product_name() {
        return fld_product_name;
    }

    public String getFld_product_name_marathi() {
        return fld_product_name_marathi;
    }

    public String getFld_product_name_hindi() {
        return fld_product_name_hindi;
    }

    public String getFld_product_contents() {
        return fld_product_contents;
    }

    public String getFld_product_content_marathi() {
        return fld_product_content_marathi;
    }

    public String getFld_product_content_hindi() {
        return fld_product_content_hindi;
    }

    public String getFld_product_path() {
        return fld_product_path;
    }
}
