/*
 * Holds the GPS, MAC, RegPlatform, RegOS and PlatformModel strings, each starting empty with a
 * same-named getter and setter. FormPayLoadXML copies all five into attributes of a Meta element
 * without checking them, so an empty value still goes out as an empty attribute.
 */
package com.pelderex.requestdetails;

public class Meta {
        private String GPS = "";
        public String GPS() {
            return this.GPS;
        }
        public void GPS(String value) {
            this.GPS = value;
        }

        private String MAC = "";
        public String MAC() {
            return this.MAC;
        }
        public void MAC(String value) {
            this.MAC = value;
        }

         private String RegPlatform = "";
        public String RegPlatform() {
            return this.RegPlatform;
        }
        public void RegPlatform(String value) {
            this.RegPlatform = value;
        }

         private String RegOS = "";
        public String RegOS() {
            return this.RegOS;
        }
        public void RegOS(String value) {
            this.RegOS = value;
        }

         private String PlatformModel = "";
        public String PlatformModel() {
            return this.PlatformModel;
        }
        public void PlatformModel(String value) {
            this.PlatformModel = value;
        }
}
