/*
 * Plain public-field record of a city: code, ID, name and province code.
 */
package jmg.comcom.bean;

public class CityModel {
	public String CODE;
	public String ID;
	public String NAME;
	public String PROVINCE_CODE;
}
