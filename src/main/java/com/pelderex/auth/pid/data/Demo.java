/*
 * Holds the demographic part of a PID record: a language string plus Pi, Pa and Pfa sections, each
 * set and read through a same-named accessor pair. lang starts empty while the three sections
 * start null, so readers must check each section before use.
 */
package com.pelderex.auth.pid.data;

public class Demo {

    private String lang = "";
    private Pi personalInfo;
    private Pa personalAddress;
    private Pfa personalFuzzyAuth;

    public String lang()
    {
        return lang;
    }

    public void lang(String lang)
    {
        this.lang=lang;
    }

    public Pi pi(){
        return this.personalInfo;
    }
    public void pi(Pi personalInfo){
        this.personalInfo = personalInfo;
    }

    public Pa pa(){
        return this.personalAddress;
    }
    public void pa(Pa personalAddress){
        this.personalAddress = personalAddress;
    }

    public Pfa pfa(){
        return this.personalFuzzyAuth;
    }
    public void pfa(Pfa personalFuzzyAuth){
        this.personalFuzzyAuth = personalFuzzyAuth;
    }

}
