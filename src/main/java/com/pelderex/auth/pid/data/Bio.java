/*
 * Holds one biometric sample of a PID record: its data string, type, position and a bs string,
 * each read and written through a same-named accessor pair. Bios collects these samples in a list.
 */
package com.pelderex.auth.pid.data;

import com.pelderex.auth.common.BiometricPosition;
import com.pelderex.auth.common.BiometricType;

public class Bio {

    protected String biodata;
    protected BiometricType type;
    protected BiometricPosition posh;
    protected String bs;

    public String biodata(){
        return biodata;
    }
    public void biodata(String biodata){
        this.biodata = biodata;
    }
    public BiometricType type(){
        // An unset type reads as FMR, although the field itself stays null.
        if(type==null)return BiometricType.FMR;
        return type;
    }
    public void type(BiometricType type){
        this.type=type;
    }
    public BiometricPosition posh(){
        return this.posh;
    }
    public void posh(BiometricPosition posh){
        this.posh = posh;
    }
    public String bs() {
        return bs;
    }
    public void bs(String bs) {
        this.bs = bs;
    }
}
