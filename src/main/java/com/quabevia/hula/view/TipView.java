package com.quabevia.hula.view;

/**
 * Guide tip shown over a screen. Only the page type is used, by TipInfo.
 */
public class TipView {

    /**
     * The screen a tip belongs to.
     */
    public enum Page {
    }
}
