/*
 * Checks sign-in and page access: a good login opens the union page, a wrong password is
 * redirected to login.html, and member is refused the union page but may open recording.
 */
package io.v.nutz;

import static org.junit.Assert.*;

import org.junit.Test;

public class SignInTest extends AppTestBase {

    @Test
    public void seededUserSignsInAndOpensAllowedPage() throws Exception {
        get("/login.html");
        assertEquals(200, status);
        login("wyh02", "123456");
        get("/platform/jf/activity_bx/union");
        assertEquals(200, status);
    }

    @Test
    public void wrongPasswordAndMissingPermissionAreRefused() throws Exception {
        login("wyh02", "wrong");
        get("/platform/jf/activity_bx/union");
        assertEquals(302, status);
        assertTrue(location.contains("/login.html"));

        login("member", "123456");
        get("/platform/jf/activity_bx/union");
        // Any status other than 200 counts as a refusal.
        assertNotEquals(200, status);
        get("/platform/jf/activity_bx/recording");
        assertEquals(200, status);
    }
}
