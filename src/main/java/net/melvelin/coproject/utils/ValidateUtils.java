/*
 * Checks user input against simple formats: mobile number, 15- or 18-character ID, Chinese
 * characters, and letters with digits; it also checks emptiness and a checkbox state. Each isXxx
 * test trims its input and returns a boolean, and null fails every format test. Each isNot/isEmpty
 * wrapper inverts that test and returns true on failure. Before returning true, a wrapper passes
 * its message to T.s if the activity is non-null and the message non-empty.
 */
package net.melvelin.coproject.utils;

import android.app.Activity;
import android.text.TextUtils;

import java.util.regex.Pattern;

import net.melvelin.baselibrary.utils.C;
import net.melvelin.baselibrary.utils.T;

public class ValidateUtils {

    /**
     * 判断输入的字符串是否是空
     *
     * @param activity acitvity对象
     * @param s    校验的字符串
     * @param msg  为空时提示的语句
     * @return 为真空是true
     */
    @SuppressWarnings("unused")
    public static boolean isEmptyString(Activity activity, String s, String msg) {
        // Whitespace-only input also counts as empty because the trimmed string is tested too, so
        // "   " returns true.
        if (C.isEmpty(s) || TextUtils.isEmpty(s.trim())) {
            // The activity is only null-checked and not otherwise used; with a null activity or
            // empty msg the result is the same but nothing is passed to T.s.
            if (activity != null && !(TextUtils.isEmpty(msg))) {
                T.s(msg);
            }
            return true;
        }
        return false;
    }

    /**
     * 验证手机格式
     */
    public static boolean isMobile(String mobiles) {
        if (mobiles == null) {
            return false;
        }
        mobiles = mobiles.trim();
        // The length is checked first, so the regex only ever runs on 11-character strings.
        if (mobiles.length() != 11) {
            return false;
        }
        // Requires a leading 1 and then ten more digits: "13800001111" passes, while "23800001111"
        // and "1380000111a" fail.
        Pattern p = Pattern.compile("^(1[0-9])\\d{9}$");
        return p.matcher(mobiles).matches();
    }

    /**
     * 不是手机号时提示
     *
     * @param activity acitvity对象
     * @param s    校验的字符串
     * @param msg  不是手机号时提示的语句
     * @return 不是手机号时为true
     */
    @SuppressWarnings("unused")
    public static boolean isNotMobile(Activity activity, String s, String msg) {
        if (s == null || !isMobile(s.trim())) {
            if (activity != null && !(TextUtils.isEmpty(msg))) {
                T.s(msg);
            }
            return true;
        }
        return false;
    }


    /**
     * 验证身份证格式
     */
    public static boolean isIdCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        idCard = idCard.trim();
        // Only the length and the character set are checked, with no checksum, so
        // "123456789012345" (15 digits) passes.
        if (idCard.length() != 15 && idCard.length() != 18) {
            return false;
        }
        // x or X is accepted at any position, not only the last.
        Pattern p = Pattern.compile("[0-9xX]*");
        return p.matcher(idCard).matches();
    }

    /**
     * 不是身份证号是提示
     *
     * @param activity acitvity对象
     * @param s    校验的字符串
     * @param msg  不是身份证号时提示的语句
     * @return 不是身份证号时为true
     */
    public static boolean isNotIdCard(Activity activity, String s, String msg) {
        if (s == null || !isIdCard(s.trim())) {
            if (activity != null && !(TextUtils.isEmpty(msg))) {
                T.s(msg);
            }
            return true;
        }
        return false;
    }


    /**
     * 验证纯汉字格式
     */
    public static boolean isChineseWord(String mobiles) {
        if (mobiles == null) {
            return false;
        }
        mobiles = mobiles.trim();
        // Accepts U+4E00 to U+9FA5 plus the fullwidth parentheses U+FF08 and U+FF09; with the *
        // quantifier, empty or all-whitespace input matches after trimming and returns true.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5[\uff08][\uff09]]*");
        return p.matcher(mobiles).matches();
    }

    /**
     * 不是纯汉字是提示
     *
     * @param activity acitvity对象
     * @param s    校验的字符串
     * @param msg  不是纯汉字时提示的语句
     * @return 不是纯汉字时为true
     */
    @SuppressWarnings("unused")
    public static boolean isNotAllChinese(Activity activity, String s, String msg) {
        if (s == null || !isChineseWord(s.trim())) {
            if (activity != null && !(TextUtils.isEmpty(msg))) {
                T.s(msg);
            }
            return true;
        }
        return false;
    }


    /**
     * 验证纯数字和字母格式
     */
    public static boolean isEngAndNumber(String mobiles) {
        if (mobiles == null) {
            return false;
        }
        // Empty or whitespace-only input matches the * pattern and returns true.
        Pattern p = Pattern.compile("[0-9A-Za-z]*");
        return p.matcher(mobiles.trim()).matches();
    }

    /**
     * 不是纯数字和字母时提示
     *
     * @param activity acitvity对象
     * @param s    校验的字符串
     * @param msg  不是纯数字和字母时提示的语句
     * @return 不是纯数字和字母时为true
     */
    @SuppressWarnings("unused")
    public static boolean isNotEngAndNumber(Activity activity, String s, String msg) {
        if (s == null || !isEngAndNumber(s.trim())) {
            if (activity != null && !(TextUtils.isEmpty(msg))) {
                T.s(msg);
            }
            return true;
        }
        return false;
    }

    /**
     * 选择时提示的语句
     *
     * @param activity acitvity对象
     * @param isCheck  是否选中
     * @param msg      未选中时提示的语句
     * @return 未选中时为true
     */
    @SuppressWarnings("unused")
    public static boolean isNotCheck(Activity activity, boolean isCheck, String msg) {
        if (!isCheck) {
            if (activity != null && !(TextUtils.isEmpty(msg))) {
                T.s(msg);
            }
            return true;
        }
        return false;
    }
}
