package kd.tdc.tlmg.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Share and quotient texts for the workbench cards. A zero sum or divisor gives 0, not a throw.
 */
public class CommonUtil {

    /**
     * Each count's share of the sum, in the same order, e.g. [1, 2] gives ["33.33%", "66.67%"].
     */
    public static List<String> countPercent(List<Integer> counts) {
        int sum = counts.stream().mapToInt(Integer::intValue).sum();
        List<String> percents = new ArrayList<>(counts.size());
        for (Integer count : counts) {
            percents.add(substringInteger(count * 100, sum) + "%");
        }
        return percents;
    }

    /**
     * dividend / divisor as a plain decimal text with at most two decimals, e.g. 7 / 2 gives "3.5".
     */
    public static String substringInteger(int dividend, int divisor) {
        if (divisor == 0) {
            return "0";
        }
        return BigDecimal.valueOf(dividend).divide(BigDecimal.valueOf(divisor), 2, RoundingMode.HALF_UP)
            .stripTrailingZeros().toPlainString();
    }
}
