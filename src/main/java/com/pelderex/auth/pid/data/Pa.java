package com.pelderex.auth.pid.data;

import com.pelderex.auth.common.MatchingStratergy;

/**
 * Pa returns a default for ms when it is unset. The address fields return null when unset.
 */
public class Pa {

    protected MatchingStratergy ms;
    protected String co;
    protected String house;
    protected String street;
    protected String lm;
    protected String loc;
    protected String vtc;
    protected String subdist;
    protected String dist;
    protected String state;
    protected String country;
    protected String pc;
    protected String po;

    public MatchingStratergy ms(){
        // An unset ms reads as MatchingStratergy.E.
        if(ms==null)return MatchingStratergy.E;
        return ms;
    }

    public void ms(MatchingStratergy ms){
        this.ms=ms;
    }

    public String co(){
        return co;
    }

    public void co(String co){
        this.co=co;
    }

    public String house(){
        return house;
    }

    public void house(String house){
        this.house=house;
    }

    public String street(){
        return street;
    }

    public void street(String street){
        this.street=street;
    }

    public String lm(){
        return lm;
    }

    public void lm(String lm){
        this.lm=lm;
    }

    public String loc(){
        return loc;
    }

    public void loc(String loc){
        this.loc=loc;
    }

    public String vtc(){
        return vtc;
    }

    public void vtc(String vtc){
        this.vtc=vtc;
    }

    public String subdist(){
        return subdist;
    }

    public void subdist(String subdist){
        this.subdist=subdist;
    }

    public String dist(){
        return dist;
    }

    public void dist(String dist){
        this.dist=dist;
    }

    public String state(){
        return state;
    }

    public void state(String state){
        this.state=state;
    }

    public String country(){
        return country;
    }

    public void country(String country){
        this.country=country;
    }

    public String pc(){
        return pc;
    }

    public void pc(String pc){
        this.pc=pc;
    }

    public String po(){
        return po;
    }

    public void po(String po){
        this.po=po;
    }
}
