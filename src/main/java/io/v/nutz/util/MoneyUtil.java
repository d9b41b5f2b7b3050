/*
 * Turns a decimal amount string into the Chinese capital form. It first rounds to whole fen, then
 * spells out yuan, jiao and fen, and leaves groups of four integer digits to integer().
 */
package io.v.nutz.util;

import java.math.BigDecimal;

public class MoneyUtil {
    private static final String DIGITS = "零壹贰叁肆伍陆柒捌玖";
    private static final String[] UNITS = {"", "拾", "佰", "仟"};
    private static final String[] SECTIONS = {"", "万", "亿", "万亿"};

    /**
     * 金额转为人民币大写，如 1234.5 为 壹仟贰佰叁拾肆元伍角
     */
    public static String toRMBUpper(String money) {
        // Rounds half up to whole fen: 1234.5 gives 123450 and 0.005 gives 1. longValueExact
        // throws if the result does not fit in a long.
        long fen = new BigDecimal(money).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).longValueExact();
        StringBuilder sb = new StringBuilder();
        if (fen < 0) {
            sb.append("负");
            fen = -fen;
        }
        long yuan = fen / 100;
        int jiao = (int) (fen / 10 % 10), f = (int) (fen % 10);
        if (yuan > 0)
            sb.append(integer(yuan)).append("元");
        // A round amount ends in 整, and a zero amount gives 零元整 on its own.
        if (jiao == 0 && f == 0)
            return sb.append(yuan == 0 ? "零元整" : "整").toString();
        // With no jiao but some yuan, 零 bridges the gap to fen, so 12.05 gives 壹拾贰元零伍分.
        if (jiao > 0)
            sb.append(DIGITS.charAt(jiao)).append("角");
        else if (yuan > 0)
            sb.append("零");
        if (f > 0)
            sb.append(DIGITS.charAt(f)).append("分");
        return sb.toString();
    }

    /**
     * Works through groups of four digits from the lowest. Each group gets its 拾/佰/仟 units and its
     * 万/亿 suffix, and a run of zeros between nonzero digits becomes one 零, so 1005 gives 壹仟零伍.
     */
    private static String integer(long n) {
        StringBuilder sb = new StringBuilder();
        boolean zero = false;
        for (int s = 0; n > 0; s++, n /= 10000) {
            int section = (int) (n % 10000);
            StringBuilder part = new StringBuilder();
            boolean pendingZero = false;
            for (int i = 0, v = section; v > 0; i++, v /= 10) {
                int d = v % 10;
                if (d == 0) {
                    pendingZero = part.length() > 0;
                } else {
                    if (pendingZero)
                        part.insert(0, '零');
                    pendingZero = false;
                    part.insert(0, UNITS[i]).insert(0, DIGITS.charAt(d));
                }
            }
            if (section > 0) {
                part.append(SECTIONS[s]);
                if (zero)
                    part.append('零');
                sb.insert(0, part);
            }
            // zero records that the lower group is under 1000 and that something is already
            // written, so the next higher group is followed by 零. For example, 10005 gives 壹万零伍.
            zero = section < 1000 && section >= 0 && (section > 0 || sb.length() > 0);
        }
        return sb.toString();
    }
}
