/*
 * Plain public-field record of a province: ID, name and code.
 */
package jmg.comcom.bean;

/**
 * 省model
 */
public class ProvinceModel {

    public String ID;
    public String NAME;
    public String CODE;
}
