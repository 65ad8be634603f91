package com.dorlarel.model;

/** A bank of the backend's bank list; the spinners show, and the deposit details store, its name. */
public class Bank {
    private String fld_bank_id;
    private String fld_bank_name;

    public String getFld_bank_id() {
        return fld_bank_id;
    }

    @Override
    public String toString() {
        return fld_bank_name;
    }
}
