package jmg.comcom.bean;

/**
 * 区模型 id name code city_code
 */
public class DistrictModel {
	public String ID;
	public String NAME;
	public String CODE;
	public String CITY_CODE;
}
