/*
 * Holds one district's id, name and talukas. toString returns the name, so an ArrayAdapter shows
 * it, and getTalukaList gives the entries for the next spinner once this district is chosen.
 */
package com.dorlarel.model;

import java.util.ArrayList;

/** A district in the registration's district spinner, with its talukas; the spinner shows its name. */
public class Model_Spinner_District {
    private final String district_id;
    private final String district_name;
    /**
     * Kept as passed in, not copied, so later changes the caller makes to the list show through
     * getTalukaList.
     */
    private final ArrayList<Model_Spinner_Taluka> talukaList;

    public Model_Spinner_District(String district_id, String district_name, ArrayList<Model_Spinner_Taluka> talukaList) {
        this.district_id = district_id;
        this.district_name = district_name;
        this.talukaList = talukaList;
    }

    public String getDistrict_id() {
        return district_id;
    }

    public ArrayList<Model_Spinner_Taluka> getTalukaList() {
        return talukaList;
    }

    @Override
    public String toString() {
        return district_name;
    }
}
