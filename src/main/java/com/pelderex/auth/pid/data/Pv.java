/*
 * Holds the otp and pin strings of a PID record's Pv section, each null until its setter runs.
 */
package com.pelderex.auth.pid.data;

public class Pv {
    protected String otp;
    protected String pin;

    public String otp()
    {
        return otp;
    }

    public void otp(String otp) {
        this.otp=otp;
    }

    public String pin(){
        return pin;
    }

    public void pin(String pin){
        this.pin=pin;
    }
}
