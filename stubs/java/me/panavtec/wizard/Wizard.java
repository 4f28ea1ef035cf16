// Replacement (the wizard library is served by no registry): shows its pages one at a time as support fragments in a container, with back-stack navigation.
package me.panavtec.wizard;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class Wizard {

    private static final String BACK_STACK_NAME = "wizard";

    private final FragmentActivity activity;
    private final WizardPage<?>[] pages;
    private final int containerId;
    private final int enterAnimation;
    private final int exitAnimation;
    private final int popEnterAnimation;
    private final int popExitAnimation;
    private int currentIndex;

    private Wizard(Builder builder) {
        activity = builder.activity;
        pages = builder.pages;
        containerId = builder.containerId;
        enterAnimation = builder.enterAnimation;
        exitAnimation = builder.exitAnimation;
        popEnterAnimation = builder.popEnterAnimation;
        popExitAnimation = builder.popExitAnimation;
    }

    /**
     * Shows the first page. It is not put on the back stack, so the back key on it leaves the
     * activity.
     */
    public void init() {
        currentIndex = 0;
        fragmentManager().beginTransaction()
                .replace(containerId, pages[0].createFragment())
                .commit();
    }

    public void navigateNext() {
        if (currentIndex >= pages.length - 1) {
            return;
        }
        currentIndex++;
        fragmentManager().beginTransaction()
                .setCustomAnimations(enterAnimation, exitAnimation, popEnterAnimation, popExitAnimation)
                .replace(containerId, pages[currentIndex].createFragment())
                .addToBackStack(BACK_STACK_NAME)
                .commit();
    }

    public void navigatePrevious() {
        if (currentIndex == 0) {
            return;
        }
        currentIndex--;
        fragmentManager().popBackStack();
    }

    public void returnToFirst() {
        if (currentIndex == 0) {
            return;
        }
        currentIndex = 0;
        fragmentManager().popBackStack(BACK_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Goes one page back when the current page allows it. Returns true only on the first page,
     * where the back key is the activity's to handle.
     */
    public boolean onBackPressed() {
        if (currentIndex == 0) {
            return true;
        }
        if (pages[currentIndex].allowsBackNavigation()) {
            navigatePrevious();
        }
        return false;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    private FragmentManager fragmentManager() {
        return activity.getSupportFragmentManager();
    }

    public static class Builder {
        private final FragmentActivity activity;
        private final WizardPage<?>[] pages;
        private int containerId;
        private int enterAnimation;
        private int exitAnimation;
        private int popEnterAnimation;
        private int popExitAnimation;

        public Builder(FragmentActivity activity, WizardPage<?>... pages) {
            this.activity = activity;
            this.pages = pages;
        }

        public Builder containerId(int containerId) {
            this.containerId = containerId;
            return this;
        }

        public Builder enterAnimation(int enterAnimation) {
            this.enterAnimation = enterAnimation;
            return this;
        }

        public Builder exitAnimation(int exitAnimation) {
            this.exitAnimation = exitAnimation;
            return this;
        }

        public Builder popEnterAnimation(int popEnterAnimation) {
            this.popEnterAnimation = popEnterAnimation;
            return this;
        }

        public Builder popExitAnimation(int popExitAnimation) {
            this.popExitAnimation = popExitAnimation;
            return this;
        }

        public Wizard build() {
            return new Wizard(this);
        }
    }
}
