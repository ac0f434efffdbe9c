/*
 * Plain data holder with public fields and no methods; IsOnline is an int rather than a boolean.
 */
package com.dalrozo.propertymanagement.domain;

public class MonitorCallBean {
    public String Address;
    public String Brand;
    public String WatchDevice;
    public String BaMac;
    public String RegisterCode;
    public String InternalNum;
    public int IsOnline;
    public String YzName;
}
