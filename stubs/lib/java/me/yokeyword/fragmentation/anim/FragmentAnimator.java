// Stand-in for Fragmentation's me.yokeyword.fragmentation.anim.FragmentAnimator: the four animation
// resources of a fragment transition (enter, exit, pop enter, pop exit).
package me.yokeyword.fragmentation.anim;

/**
 * No getters, unlike Fragmentation's FragmentAnimator.
 */
public class FragmentAnimator {
    protected int enter;
    protected int exit;
    protected int popEnter;
    protected int popExit;

    public FragmentAnimator(int enter, int exit, int popEnter, int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }
}
