/*
 * One instance, made when the class loads and returned by getInstance, holds two public strings
 * that any caller can set or read.
 */
package jmg.comcom.yuanda;

/**
 * 保存最近一次服务器返回的提示(msgStr)与数据(responseStr)
 */
public class simpleData {
    private static simpleData instance = new simpleData();
    public String msgStr;
    public String responseStr;

    public static simpleData getInstance() {
        return instance;
    }
}
