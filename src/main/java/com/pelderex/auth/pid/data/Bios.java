/*
 * Groups a PID record's Bio entries with a dih string. The list stays null, not empty, until
 * bios(List) is called.
 */
package com.pelderex.auth.pid.data;

import java.util.List;

public class Bios {

    protected List<Bio> listofBio=null;
    protected String dih ="";

    public List<Bio> bios(){
        return listofBio;
    }

    public void bios(List<Bio> listofBio){
        this.listofBio=listofBio;
    }

    public void dih(String dih)
    {
        this.dih=dih;
    }

    public String dih()
    {
        return dih;
    }
}
