/*
 * Top-level container for one PID record, joining the timestamp, version and wadh strings with the
 * Demo, Bios and Pv sections. The strings default to empty and the sections to null, so a new PID
 * reads as blank text with no sections until its setters run. ts and ver read and write the
 * timestamp and version fields.
 */
package com.pelderex.auth.pid.data;

public class PID {

    private String timestamp="";
    private String version="";
    private String wadh ="";
    private Demo demo=null;
    private Bios bios=null;
    private Pv pv=null;

    public String ts(){
        return this.timestamp;
    }
    public void ts(String timestamp){
        this.timestamp = timestamp;
    }
    public String ver(){
        return this.version;
    }
    public void ver(String version){
        this.version = version;
    }
    public String wadh(){return this.wadh;}
    public void wadh(String wadh){
        this.wadh = wadh;
    }
    public Demo demo(){
        return this.demo;
    }
    public void demo(Demo demo){
        this.demo = demo;
    }
    public Bios bios(){
        return this.bios;
    }
    public void bios(Bios bios){
        this.bios = bios;
    }

    public Pv pv() {
        return this.pv;
    }

    public void pv(Pv pv) {
        this.pv =pv;
    }

}
