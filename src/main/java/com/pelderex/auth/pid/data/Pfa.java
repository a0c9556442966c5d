/*
 * Holds the Pfa settings of a Demo section: the numbers mv and lmv, the strategy ms, and the
 * strings av and lav. lmv, av and lav return null until they are set.
 */
package com.pelderex.auth.pid.data;

import com.pelderex.auth.common.MatchingStratergy;

public class Pfa {

    protected Integer mv ;
    protected MatchingStratergy ms;
    protected String av;
    protected Integer lmv;
    protected String lav;

    public Integer mv(){
        // An unset mv reads as 100 while the field stays null, so setting null again brings back
        // the default.
        if(mv==null) return 100;
        return mv;
    }

    public void mv(Integer mv){
        this.mv=mv;
    }

    public MatchingStratergy ms(){
        // An unset strategy reads as E in the same way.
        if(ms==null)return MatchingStratergy.E;
        return ms;
    }

    public void ms(MatchingStratergy ms){
        this.ms=ms;
    }

    public String av(){
        return av;
    }

    public void av(String av){
        this.av=av;
    }

    public Integer lmv() {
        return lmv;
    }

    public void lmv(Integer lmv) {
        this.lmv = lmv;
    }

    public String lav() {
        return lav;
    }

    public void lav(String lav) {
        this.lav = lav;
    }
}
