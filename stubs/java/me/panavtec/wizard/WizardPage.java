// Replacement (the wizard library is served by no registry): one page of a Wizard, made as a support fragment when shown.
package me.panavtec.wizard;

import android.support.v4.app.Fragment;

public abstract class WizardPage<T extends Fragment> {

    public abstract T createFragment();

    /**
     * Whether the back key returns from this page to the one before it.
     */
    public boolean allowsBackNavigation() {
        return true;
    }
}
