/*
 * Directions a wizard move can take; this code requests Next.
 */
package com.peltatra.pro.signup;

public enum WizardNavigationMode {
    Previous, Next, First
}
