package com.drarodor.cloud2.common;

public class IdCardUtils {
    /** 性别位（18 位的第 17 位，15 位的第 15 位）为偶数时返回 "2"（女），否则 "1"（男） */
    public static String getSex(String idCard) {
        int index = idCard == null ? -1 : idCard.length() == 18 ? 16 : idCard.length() == 15 ? 14 : -1;
        return index >= 0 && Character.digit(idCard.charAt(index), 10) % 2 == 0 ? "2" : "1";
    }
}
