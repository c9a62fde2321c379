/*
 * Orders CityBean objects by pm, ascending, parsed with Integer.parseInt, which throws
 * NumberFormatException on non-integer text.
 */
package jmg.comcom.db;

import java.util.Comparator;

public class ComparatorCity implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        CityBean city1=(CityBean)o1;
        CityBean city2=(CityBean)o2;
        int pm25_1=Integer.parseInt(city1.getPm());
        int pm25_2=Integer.parseInt(city2.getPm());
        return pm25_1>pm25_2?1: (pm25_1==pm25_2?0:-1);
    }

}
