/*
 * Unit tests, run without the app, for MoneyUtil.toRMBUpper's capital-money text and Vi.cndPlus,
 * which must add a condition only when the value is not null or blank.
 */
package io.v.nutz.util;

import static org.junit.Assert.*;

import io.v.nutz.base.utils.Vi;

import org.junit.Test;
import org.nutz.dao.Cnd;

public class HelpersTest {

    @Test
    public void toRMBUpperWritesCapitalMoney() {
        assertEquals("壹仟贰佰叁拾肆元伍角", MoneyUtil.toRMBUpper("1234.5"));
        assertEquals("壹仟零伍元整", MoneyUtil.toRMBUpper("1005"));
        // Cases 1005 and 100005 cover zeros inside the number, within one group and across a group
        // break.
        assertEquals("壹拾万零伍元整", MoneyUtil.toRMBUpper("100005"));
        assertEquals("伍分", MoneyUtil.toRMBUpper("0.05"));
    }

    @Test
    public void cndPlusSkipsBlankValues() {
        Cnd cnd = Cnd.NEW();
        Vi.cndPlus(cnd, "a", "=", null);
        Vi.cndPlus(cnd, "b", "=", " ");
        Vi.cndPlus(cnd, "c", "=", 1);
        // The check searches the rendered condition text for each column name.
        assertFalse(cnd.toString().contains("a"));
        assertFalse(cnd.toString().contains("b"));
        assertTrue(cnd.toString().contains("c"));
    }
}
