package org.galdara.cg.modules.home.shark;

/**
 * Callback pair for grid item clicks and long clicks, keyed by a container tag and position.
 */
public interface ButtonGroupGridViewItemOnClickListener {
    public void onItemClickListener(String viewContainerTag, int position);

    public void onItemLongClickListener(String viewContainerTag, int position);
}
