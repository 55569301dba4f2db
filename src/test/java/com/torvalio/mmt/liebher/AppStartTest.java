/*
 * Checks that a launch with no stored user goes from the splash to login.
 */
package com.torvalio.mmt.liebher;

import com.torvalio.mmt.liebher.Activity.LoginActivity;

import org.junit.Test;

public class AppStartTest extends AppTest {

    @Test
    public void emptyDatabaseOpensLogin() {
        next(launch(), LoginActivity.class);
    }
}
