package com.dorlarel.model;

/** A taluka in the registration's taluka spinner; the spinner shows its name. */
public class Model_Spinner_Taluka {
    private final String taluka_id;
    private final String taluka_name;

    public Model_Spinner_Taluka(String taluka_id, String taluka_name) {
        this.taluka_id = taluka_id;
        this.taluka_name = taluka_name;
    }

    public String getTaluka_id() {
        return taluka_id;
    }

    @Override
    public String toString() {
        return taluka_name;
    }
}
