package com.fenvonex.hongkongnewspapers;

/**
 * Static and mutable, so a value set here outlasts the caller.
 */
public class Newspaper {

    // How lists are sorted: "az" by name, "usage" by counter, anything else by the manual order.
    public static String sortType = "order";
}
