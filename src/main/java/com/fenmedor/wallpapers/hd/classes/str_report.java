/*
 * Carries a single boolean response that nothing here assigns, exposed read-only.
 */
package com.fenmedor.wallpapers.hd.classes;

public class str_report {

    private boolean response;

    public str_report() {
    }

    public boolean isResponse() {
        return response;
    }

}
