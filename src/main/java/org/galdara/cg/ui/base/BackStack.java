/*
 * Tracks BaseFragment instances in push order, keeping top equal to the last entry and size equal
 * to the count. pop finishes the top fragment before dropping it, and removeTop drops it without
 * finishing. Neither ever removes the last remaining entry.
 */
package org.galdara.cg.ui.base;

import java.util.ArrayList;

/**
 * 管理Fragment的回退栈
 */
public class BackStack {
    public int size;
    public BaseFragment top;
    ArrayList<BaseFragment> fragmentList = new ArrayList<BaseFragment>();

    public BackStack() {
        init();
    }

    private void init() {
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void push(BaseFragment fragment) {
        String clazz = fragment.getClass().getName();
        // A fragment of the same class as the current top is ignored, so pushing two instances of
        // one class in a row stores only the first.
        if (size > 0 && fragmentList.get(size - 1).getClass().getName().equals(clazz))
            return;

        fragmentList.add(fragment);
        top = fragment;
        size++;
    }


    public void pop() {
        if (top != null) {
            // Example: with [A, B], pop calls B.finish() and leaves [A] with top A; a second pop
            // calls A.finish() but keeps A listed.
            top.finish();
            if (size > 1) {
                fragmentList.remove(size - 1);
                size--;
                if (size > 0)
                    top = fragmentList.get(size - 1);
                else
                    top = null;
            }
        }
    }

    public void removeTop() {
        if (top != null) {
            if (size > 1) {
                fragmentList.remove(size - 1);
                size--;
                if (size > 0)
                    top = fragmentList.get(size - 1);
                else
                    top = null;
            }
        }
    }


    public void clear() {
        fragmentList.clear();
        top = null;
        size = 0;
    }

    public int length() {
        return size;
    }

}
